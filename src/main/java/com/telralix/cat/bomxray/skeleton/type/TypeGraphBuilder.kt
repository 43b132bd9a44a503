/*
 * Builds the type graph that Types reads. Each relation method adds both types when absent, then
 * adds one new edge of its kind from the first argument to the second. It returns that edge so
 * callers can hold it. build hands back the same mutable graph, not a copy, so later calls still
 * change what it returned.
 */
package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.maybeAddNode
import com.telralix.cat.bomxray.graph.schema.EdgeEntity

/**
 * Builds a type graph: each call adds its types when absent, and a new edge from the first type to the second.
 */
open class TypeGraphBuilder(protected val graph: MutableGraph<Type, EdgeEntity>) {
    /**
     * Adds the [type] and returns it.
     */
    fun compatible(type: Type): Type {
        graph.maybeAddNode(type)
        return type
    }

    fun compatible(type: Type, other: Type): Compatible = add(type, other, Compatible())

    @Suppress("FunctionName")
    fun extends_(type: Type, parent: Type): Extends = add(type, parent, Extends())

    /**
     * Same as extends_: both add one Extends edge from type to parent.
     */
    fun extends(type: Type, parent: Type): Extends = extends_(type, parent)

    fun widen(from: Type, to: Type): Widen = add(from, to, Widen())

    fun narrow(from: Type, to: Type): Narrow = add(from, to, Narrow())

    fun box(primitive: Type, boxed: Type): Box = add(primitive, boxed, Box())

    fun unbox(boxed: Type, primitive: Type): Unbox = add(boxed, primitive, Unbox())

    fun build(): Graph<Type, EdgeEntity> = graph

    /**
     * Each call creates its own edge instance, and that instance is what the caller gets back.
     */
    private fun <E : EdgeEntity> add(source: Type, target: Type, edge: E): E {
        graph.addEdge(source, target, edge)
        return edge
    }
}
