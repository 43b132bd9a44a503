/*
 * Contract for producing a call graph of FunctionNode vertices joined by endpoint-pair edges.
 */
package com.telralix.cat.bomxray.javascript.callflow.nba

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph

interface CallGraphBuilder {
    fun build(): Graph<FunctionNode, EndpointPair<FunctionNode>>
}
