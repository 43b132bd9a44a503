package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.LocalVariableMetadata

/**
 * Message used when reporting information about a variable metadata analyzed
 * in the execution graph.
 */
private class RecordLocalVariableMetadataMessage(private val metadata: LocalVariableMetadata) : () -> Any? {
    /**
     * Deferred formatting; the metadata's toString runs only if this message is logged.
     */
    override fun invoke(): Any = "Record local-variable metadata: $metadata"
}
