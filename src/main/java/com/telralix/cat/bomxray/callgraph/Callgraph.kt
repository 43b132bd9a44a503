/*
 * Holds a call graph whose nodes are method signatures and whose edges are Calls, along with the
 * algorithm and entry-point methods it came from. Creating an instance tags each entry point, and
 * prototype supplies an empty, directed, schema-checked graph for building such a graph.
 */
package com.telralix.cat.bomxray.callgraph

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.index.TypeCollector
import com.telralix.cat.bomxray.graph.index.TypeIndex
import com.telralix.cat.bomxray.graph.index.types
import com.telralix.cat.bomxray.graph.schema.Entity
import com.telralix.cat.bomxray.graph.schema.Schema
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import kotlin.reflect.full.isSuperclassOf
import kotlin.sequences.Sequence
import mu.KotlinLogging

class Callgraph(
    val algorithm: CallgraphAlgorithm,
    val entryPoints: Set<SkeletonMethod>,
    val graph: Graph<MethodSignature, Calls>
) {
    /**
     * Both sequences are looked up through the graph's type index, so they depend on that index
     * tracking MethodSignature and Calls, as the one in prototype does.
     */
    val methods: Sequence<MethodSignature> = graph.types.find(MethodSignature::class)
    val calls: Sequence<Calls> = graph.types.find(Calls::class)

    init {
        // The tag is set on the SkeletonMethod objects themselves, so it is visible outside this
        // graph too.
        entryPoints.forEach { it.tag(CallgraphTags.ENTRY_POINT) }
    }

    companion object {
        private val log = KotlinLogging.logger {}

        fun prototype(): MutableGraph<MethodSignature, Calls> {
            return MutableGraph.create {
                directed = true
                // Self-loops let a recursive method call itself.
                allowSelfLoops = true
                // Parallel edges keep repeated calls between the same two methods as separate
                // edges.
                allowParallelEdges = true
                schema = Schema.create {
                    node(MethodSignature::class)
                    edge(Calls::class)
                }
                // only index entity types, skipping Any
                types = TypeIndex(
                    TypeCollector.Builder()
                        .filter { it != Any::class && Entity::class.isSuperclassOf(it) }
                        .build()
                )
            }
        }
    }
}
