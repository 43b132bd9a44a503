/*
 * Parses raw class bytes into an ASM tree ClassNode for the later skeleton and instruction
 * analysis.
 */
package com.telralix.cat.bomxray.asm

import com.telralix.cat.bomxray.common.log.Level
import mu.KotlinLogging
import org.objectweb.asm.ClassReader
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.ClassNode

/**
 * Reads class files into [ClassNode]s with the ClassReader [parsingOptions], logging each class at the [level].
 */
class ClassNodeFactory(
    private val parsingOptions: Int = 0,
    private val level: Level = Level.TRACE,
) {
    fun create(bytes: ByteArray): ClassNode =
        ClassNode(Opcodes.ASM9).also {
            // parsingOptions are ClassReader flags such as SKIP_DEBUG or SKIP_CODE; the default 0
            // reads everything. Bytes that are not a class file make ClassReader throw.
            ClassReader(bytes).accept(it, parsingOptions)
            // The name is in internal form, e.g. a/b/C.
            level.log(log, "Class node: {}", it.name)
        }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
