package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.tag.Tag

/**
 * Tags here nest under PREFIX, so every data-flow tag is a child of "df" and can be matched by
 * that prefix.
 */
object DataTags {
    val PREFIX: Tag = Tag.of("df")

    /** Entry nodes into the data flow graph (new value) */
    val ENTRY: Tag = Tag.of(PREFIX, "entry")
    /** Exit nodes of the data flow graph */
    val EXIT: Tag = Tag.of(PREFIX, "exit")
    /** Web formed by def/use connection. */
    val DEFINES: Tag = Tag.of(PREFIX, "defines")
    /** Uses of a defined value. */
    val USES: Tag = Tag.of(PREFIX, "uses")
    /**
     * Graph node tag useful for identifying program entry points such as socket reads, file reads, etc...
     */
    val READ: Tag = Tag.of(PREFIX, "read")
    /**
     * Child of READ, so a lookup on READ also matches inferred reads.
     */
    val READ_INFERRED = Tag.of(READ, "inferred")
    val WRITE: Tag = Tag.of(PREFIX, "write")

    /**
     * Tags a node with the numbered def/use web it defines; nodes sharing a web number belong to
     * the same web.
     */
    fun defines(web: Int): Tag
    {
        return Tag.of(DEFINES, web)
    }

    /**
     * Counterpart of defines for the same web number, pairing uses with their definition.
     */
    fun uses(web: Int): Tag
    {
        return Tag.of(USES, web)
    }

    /**
     * Graph node tag to represent argument to a call, used to add inter-procedural dataflow edge.
     */
    val ARG: Tag = Tag.of(PREFIX, "arg")
    /** Graph node tag to represent parameter of method, closing the inter-procedural dataflow edge. */
    val PARAM: Tag = Tag.of(PREFIX, "param")
    val RETURN: Tag = Tag.of(PREFIX, "return")
    val CALL: Tag = Tag.of(PREFIX, "call")
    /**
     * Receiver and target nest under CALL, so both match a CALL prefix lookup.
     */
    val CALL_RECEIVER: Tag = Tag.of(CALL, "receiver")
    val CALL_TARGET: Tag = Tag.of(CALL, "target")
    val MERGE: Tag = Tag.of(PREFIX, "merge")
    /**
     * Source and target nest under MERGE to mark the two sides of a merge.
     */
    val MERGE_SOURCE: Tag = Tag.of(MERGE, "source")
    val MERGE_TARGET: Tag = Tag.of(MERGE, "target")
    /**
     * Arguments and returns nest under INTER.
     */
    val INTER: Tag = Tag.of(PREFIX, "inter")
    val INTER_ARG: Tag = Tag.of(INTER, "arg")
    val INTER_RETURN: Tag = Tag.of(INTER, "return")
    val METHOD_PARAM: Tag = Tag.of(PREFIX, "method-param")
    val METHOD_RETURN: Tag = Tag.of(PREFIX, "method-return")
}
