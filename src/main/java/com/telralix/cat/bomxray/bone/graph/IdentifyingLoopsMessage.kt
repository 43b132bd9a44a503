/*
 * Stateless singleton supplying a constant status message when invoked.
 */
package com.telralix.cat.bomxray.bone.graph

internal object IdentifyingLoopsMessage : () -> String {

    override fun invoke(): String = "Identifying loops"
}
