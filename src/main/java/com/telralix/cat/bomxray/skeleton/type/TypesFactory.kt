/*
 * Supplies a fully built Types, keeping how its graph is made out of the caller's view.
 */
package com.telralix.cat.bomxray.skeleton.type

/**
 * Builds the full set of types that the graph is made from.
 */
interface TypesFactory {
    fun create(): Types
}
