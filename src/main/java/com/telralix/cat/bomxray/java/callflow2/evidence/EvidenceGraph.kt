/*
 * Builds the evidence subgraph of the Callflow2 call graph, meaning the methods on some path from
 * an entry point to a given sink together with the edges between them, and turns it into an
 * EvidenceGraphDocument. evidenceGraphDocument runs evidenceGraph first, then maps each node to a
 * Method by its string form and each edge to an Endpoints pair of those Methods.
 */
package com.telralix.cat.bomxray.java.callflow2.evidence

import com.google.common.base.Stopwatch
import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.reachableSet
import com.telralix.cat.bomxray.graph.subgraph
import com.telralix.cat.bomxray.graph.transpose
import com.telralix.cat.bomxray.java.callflow2.Callflow2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodSignature
import mu.KotlinLogging

private val log = KotlinLogging.logger { }

fun Callflow2.evidenceGraph(sinks: Set<WorkspaceMethodSignature>): Graph<WorkspaceMethodSignature, EndpointPair<WorkspaceMethodSignature>> {
    val watch = Stopwatch.createStarted()

    // Sinks that are not nodes of the graph are dropped, so they add nothing to the backward
    // search.
    val targets = sinks.filterTo(mutableSetOf()) { graph.containsNode(it) }
    if (sinks.isEmpty()) error("No sink methods found in callflow graph")

    // only entry points that are part of the callflow graph
    val entryPoints = entryPoints.asSequence()
        .filter { graph.containsNode(it) }
        .toSet()

    // nodes reachable from the entry points that can also reach one of the targets
    val fromEntryPoints = reachableSet(graph, entryPoints, true)
    val toVulnerableSignatures = reachableSet(graph.transpose(), targets, true)
    // A node is kept only if it is reachable forward from an entry point and also backward from a
    // target through the transposed graph. For example, with edges E->A->S and E->B and sink S,
    // node A is kept and node B is dropped because B cannot reach S.
    val evidence = fromEntryPoints intersect toVulnerableSignatures

    val subgraph = graph.subgraph(evidence)
    log.info { "Created evidence graph: ${subgraph.nodeCount} nodes; ${subgraph.edgeCount} edges; $watch" }
    return subgraph
}

fun Callflow2.evidenceGraphDocument(sinks: Set<WorkspaceMethodSignature>): EvidenceGraphDocument {
    val subgraph = evidenceGraph(sinks)

    val watch = Stopwatch.createStarted()

    val nodes = subgraph.nodes().associateWith { EvidenceGraphDocument.Method(it.toString()) }
    // Edges look up the same Method objects that were built for the nodes; getValue throws if an
    // endpoint has no entry in that map.
    fun EndpointPair<WorkspaceMethodSignature>.endpoints() = EvidenceGraphDocument.Endpoints(nodes.getValue(nodeU()), nodes.getValue(nodeV()))
    val edges = subgraph.edges().map { it.endpoints() }

    log.info { "Created evidence graph document; $watch" }
    return EvidenceGraphDocument().also {
        it.nodes = nodes.values.toSet()
        it.edges = edges.toList()
    }
}
