/*
 * Names the ASM access bits the analysis checks, and tests whether a given access word has one of
 * them set.
 */
package com.telralix.cat.bomxray.asm

import org.objectweb.asm.Opcodes

/**
 * Flags of the access word of a class or member.
 */
enum class AccessFlag(val code: Int) {
    INTERFACE(Opcodes.ACC_INTERFACE),
    ABSTRACT(Opcodes.ACC_ABSTRACT),
    NATIVE(Opcodes.ACC_NATIVE),
    ANNOTATION(Opcodes.ACC_ANNOTATION),
    ENUM(Opcodes.ACC_ENUM),
    RECORD(Opcodes.ACC_RECORD);

    /**
     * True when the flag is set in the [access] word.
     */
    fun `is`(access: Int): Boolean = (access and code) != 0
}
