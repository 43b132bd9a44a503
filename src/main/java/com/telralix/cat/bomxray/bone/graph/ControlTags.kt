/*
 * Builds a hierarchy of tags for marking control-flow nodes and edges: every tag derives from
 * PREFIX, and the loop tags sit one level lower, under LOOP.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.tag.Tag

/**
 * Control-flow tags, all below "cf".
 */
object ControlTags {
    /**
     * Root of every tag below; each other tag is made by Tag.of from it or from LOOP, so changing
     * it moves them all.
     */
    val PREFIX: Tag = Tag.of("cf")

    /** The first statement of a method, and the statements that leave it. */
    val ENTRY: Tag = Tag.of(PREFIX, "entry")
    val EXIT: Tag = Tag.of(PREFIX, "exit")

    /** The first and the last statement of a block. */
    val HEAD: Tag = Tag.of(PREFIX, "head")
    val TAIL: Tag = Tag.of(PREFIX, "tail")

    /** A statement that chooses among edges, and the edges leaving it. */
    val CONDITION: Tag = Tag.of(PREFIX, "condition")
    val BRANCH: Tag = Tag.of(PREFIX, "branch")

    /** Edge from a statement to the signature it calls. */
    val CALL: Tag = Tag.of(PREFIX, "call")

    /** A jump to a label with no statement at or after it. */
    val DEAD_END: Tag = Tag.of(PREFIX, "dead-end")

    /** Edge from the last statement of a block to the next one. */
    val FALLTHROUGH: Tag = Tag.of(PREFIX, "fallthrough")

    /**
     * Parent of the loop tags, so LOOP_HEAD and LOOP_TAIL are children of LOOP and stay distinct
     * from HEAD and TAIL.
     */
    val LOOP: Tag = Tag.of(PREFIX, "loop")
    val LOOP_HEAD: Tag = Tag.of(LOOP, "head")
    val LOOP_TAIL: Tag = Tag.of(LOOP, "tail")
    val LOOP_MEMBER: Tag = Tag.of(LOOP, "member")
    val LOOP_BACKEDGE: Tag = Tag.of(LOOP, "backedge")
    val LOOP_REENTRY: Tag = Tag.of(LOOP, "reentry")
    val LOOP_IRREDUCIBLE: Tag = Tag.of(LOOP, "irreducible")
}
