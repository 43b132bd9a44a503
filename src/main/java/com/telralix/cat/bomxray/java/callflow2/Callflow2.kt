/*
 * Holds a call graph over workspace method signatures, with edges as endpoint pairs, alongside the
 * chosen algorithm and entry points.
 */
package com.telralix.cat.bomxray.java.callflow2

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodSignature

class Callflow2(
    val algorithm: CallflowAlgorithm,
    val entryPoints: List<WorkspaceMethodSignature>,
    val graph: Graph<WorkspaceMethodSignature, EndpointPair<WorkspaceMethodSignature>>,
) {
    val methods = graph.nodes()
}
