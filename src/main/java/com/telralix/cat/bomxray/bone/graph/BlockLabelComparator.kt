/*
 * Orders blocks by the natural ordering of their labels, through compareValues.
 */
package com.telralix.cat.bomxray.bone.graph

internal class BlockLabelComparator : Comparator<BoneGraphBuilder.Block> {

    override fun compare(a: BoneGraphBuilder.Block, b: BoneGraphBuilder.Block): Int = compareValues(a.label, b.label)
}
