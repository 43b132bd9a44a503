package com.telralix.cat.bomxray.bone.graph

/**
 * Message used when reporting information about the basic blocks analyzed in the
 * execution graph.
 */
private class RecordBlocksMessage(private val blocks: List<BoneGraphBuilder.Block>) : () -> Any? {
    /**
     * Builds the text only when invoked, so a logger that skips this level never formats it;
     * reports just the count, not the blocks.
     */
    override fun invoke(): Any {
        return "Record ${blocks.size} blocks"
    }
}
