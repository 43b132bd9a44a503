/*
 * Stateless singleton supplying a constant status message; one shared instance serves every
 * caller.
 */
package com.telralix.cat.bomxray.bone.graph

internal object BuildingGraphMessage : () -> String {

    override fun invoke(): String {
        return "Building graph"
    }
}
