/*
 * Stateless singleton supplying a constant heading text when invoked.
 */
package com.telralix.cat.bomxray.bone.graph

internal object StatementToLoopHeaderMessage : () -> String {

    override fun invoke(): String = "Statement -> Loop Header: "
}
