/*
 * Predicate accepting a label only when the captured scope contains it, for filtering labels by
 * scope.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.BoneScope

internal class ScopeContainsLabel(private val scope: BoneScope) : (BoneLabel) -> Boolean {

    override fun invoke(label: BoneLabel): Boolean
            = scope.contains(label)
}
