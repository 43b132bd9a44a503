/*
 * Turns the class file version word as ASM stores it into a java ClassVersion written as
 * major.minor.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.ClassVersion
import org.springframework.stereotype.Component

/**
 * For example, the word 52 gives "52.0".
 */
@Component
class ClassVersionFactoryImpl : ClassVersionFactory {
    /**
     * The word holds the minor version in its high and the major version in its low 16 bits, e.g. Java 17 gives
     * `java 61.0`.
     */
    override fun apply(version: Int) = ClassVersion("java", "${version and 0xFFFF}.${version ushr 16}")
}
