package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.variable.BoneVariable

/**
 * Message used when reporting information about a variable analyzed in the
 * execution graph.
 */
private class RecordVariableMessage(private val variable: BoneVariable) : () -> Any? {
    /**
     * Text is produced on invoke only, keeping disabled log levels free of formatting work.
     */
    override fun invoke(): Any = "Record variable: $variable"
}
