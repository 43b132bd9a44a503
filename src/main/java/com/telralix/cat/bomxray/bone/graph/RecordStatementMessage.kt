package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.statement.BoneStatement

/**
 * Message used when reporting information about a statement analyzed in the
 * execution graph.
 */
private class RecordStatementMessage(
    private val statement: BoneStatement,
    private val block: BoneGraphBuilder.Block
) : () -> Any? {
    /**
     * Lazy text naming both the statement and the block it is recorded into, built only when
     * invoked.
     */
    override fun invoke(): Any = "Record statement: $statement; block=$block"
}
