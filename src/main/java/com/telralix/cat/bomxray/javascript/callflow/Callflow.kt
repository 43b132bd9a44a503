package com.telralix.cat.bomxray.javascript.callflow

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.javascript.callflow.nba.FunctionNode

/**
 * Callgraph and other related information.
 */
class Callflow(
    val algorithm: CallflowAlgorithm,
    val callGraph: Graph<FunctionNode, EndpointPair<FunctionNode>>,
) {
}
