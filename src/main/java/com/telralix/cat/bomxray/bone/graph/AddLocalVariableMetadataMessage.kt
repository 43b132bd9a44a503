/*
 * Supplies, when invoked, a message showing the local-variable metadata passed at construction.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.LocalVariableMetadata

internal class AddLocalVariableMetadataMessage(private val metadata: LocalVariableMetadata) : () -> String {

    override fun invoke(): String = "Add local-variable metadata: $metadata"
}
