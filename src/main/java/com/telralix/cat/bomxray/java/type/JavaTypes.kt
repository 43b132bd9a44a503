/*
 * Holds the Java type graph and the template it is built into. prototype returns an empty mutable
 * graph whose schema admits only JavaType nodes and the six relation edge classes. Adding any
 * other node or edge to that graph throws.
 */
package com.telralix.cat.bomxray.java.type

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

/**
 * The Java type graph that JavaTypesFactory builds.
 */
class JavaTypes(graph: Graph<Type, EdgeEntity>) : Types(graph) {

    companion object {
        /**
         * Directed, with self loops and parallel edges; the schema admits the Java types of this package and the
         * relation edges.
         */
        fun prototype(): MutableGraph<Type, EdgeEntity> {
            return MutableGraph.create {
                directed = true
                allowSelfLoops = true
                // Parallel edges let the same two types be joined by several relation edges at
                // once, such as one Extends edge and one Widen edge.
                allowParallelEdges = true
                schema = Schema.create {
                    node(JavaType::class)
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

