/*
 * Stateless singleton supplying a constant status message whenever invoked.
 */
package com.telralix.cat.bomxray.bone.graph

internal object ComputeBlocksAndStatementsMessage : () -> String {

    override fun invoke(): String = "Compute blocks and statements"
}
