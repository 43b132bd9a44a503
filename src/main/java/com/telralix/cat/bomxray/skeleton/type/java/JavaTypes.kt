/*
 * Supplies the empty Java type graph that JavaTypeGraphFactory fills, and wraps a built graph as
 * JavaTypes, handing it unchanged to the Types base. prototype creates a new mutable graph on each
 * call, so separate builds do not share one graph.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.Schema
import com.telralix.cat.bomxray.skeleton.type.Box
import com.telralix.cat.bomxray.skeleton.type.Compatible
import com.telralix.cat.bomxray.skeleton.type.Extends
import com.telralix.cat.bomxray.skeleton.type.Narrow
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.Types
import com.telralix.cat.bomxray.skeleton.type.Unbox
import com.telralix.cat.bomxray.skeleton.type.Widen

class JavaTypes(graph: Graph<Type, EdgeEntity>) : Types(graph) {


    companion object {
        /**
         * The graph is directed, with self-loops and parallel edges allowed, so one pair of types
         * may carry several relation edges; the schema lists the node classes and the six relation
         * edge classes.
         */
        fun prototype(): MutableGraph<Type, EdgeEntity> {
            return MutableGraph.create<Type, EdgeEntity> {
                directed = true
                allowSelfLoops = true
                allowParallelEdges = true
                schema = Schema.create {
                    // Bound class references on the companion values give their runtime classes,
                    // so this registers the classes of JavaObject and JavaNothing rather than the
                    // declared AnyType and NothingType.
                    node(JavaTypeGraphFactory.ANY_TYPE::class)
                    node(JavaTypeGraphFactory.NOTHING_TYPE::class)
                    node(JavaTypeGraphFactory.STRING_TYPE::class)
                    node(JavaThrowable::class)
                    node(JavaNullType::class)
                    node(JavaVoidType::class)
                    node(JavaCharType::class)
                    node(JavaDoubleType::class)
                    node(JavaIntType::class)
                    node(JavaByteType::class)
                    node(JavaBooleanType::class)
                    node(JavaShortType::class)
                    node(JavaFloatType::class)
                    node(JavaLongType::class)
                    node(JavaArrayType::class)
                    node(JavaClassType::class)
                    edge(Compatible::class)
                    edge(Extends::class)
                    edge(Widen::class)
                    edge(Narrow::class)
                    edge(Box::class)
                    edge(Unbox::class)
                }
            }
        }
    }
}
