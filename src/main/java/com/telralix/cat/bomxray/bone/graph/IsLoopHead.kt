/*
 * Predicate telling whether a statement carries the loop-head control tag, usable as a filter over
 * statements.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.statement.BoneStatement
import com.telralix.cat.bomxray.graph.tag.hasTag

internal object IsLoopHead : (BoneStatement) -> Boolean {

    override fun invoke(statement: BoneStatement): Boolean
            = statement.hasTag(ControlTags.LOOP_HEAD)
}
