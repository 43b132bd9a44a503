/*
 * Stateless singleton supplying a constant heading text when invoked.
 */
package com.telralix.cat.bomxray.bone.graph

internal object LoopHeadersMessage : () -> String {

    override fun invoke(): String = "Loop headers:"
}
