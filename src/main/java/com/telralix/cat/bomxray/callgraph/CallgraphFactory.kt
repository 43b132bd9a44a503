/*
 * Creates a Callgraph for the chosen algorithm: for CHA, a ChaGraphBuilder builds the graph from
 * the workspace and entry points.
 */
package com.telralix.cat.bomxray.callgraph

import com.telralix.cat.bomxray.callgraph.cha.ChaGraphBuilder
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import com.telralix.cat.bomxray.workspace.Workspace

class CallgraphFactory {
    /**
     * The when covers each enum constant, so a new algorithm needs its own branch here.
     */
    fun create(
        algorithm: CallgraphAlgorithm,
        workspace: Workspace,
        entryPoints: Set<SkeletonMethod>
    ): Callgraph = when (algorithm) {
        CallgraphAlgorithm.CHA -> {
            val builder = ChaGraphBuilder(workspace, entryPoints)
            Callgraph(algorithm, entryPoints, builder.build())
        }
    }
}
