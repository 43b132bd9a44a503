/*
 * Predicate accepting any label that is not a SentinelLabel, so sentinel labels can be filtered
 * out.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.SentinelLabel

internal object IsNotSentinelLabel : (BoneLabel) -> Boolean {

    override fun invoke(label: BoneLabel): Boolean
            = label !is SentinelLabel
}
