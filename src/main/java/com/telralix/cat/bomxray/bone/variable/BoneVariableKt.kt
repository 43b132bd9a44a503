/*
 * Maps type-compatibility reasons onto tags on a BoneVariable. BOXED adds TypeTags.BOXED, GUESS
 * adds TypeTags.APPROXIMATE, and any other reason adds nothing.
 */
@file:JvmName("BoneVariableKt")

package com.telralix.cat.bomxray.bone.variable

import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityReason
import com.telralix.cat.bomxray.skeleton.type.TypeTags

fun BoneVariable.tagTypeCompatibilityReason(reasons: Set<TypeCompatibilityReason>) {
    for (reason in reasons) {
        when {
            reason == TypeCompatibilityReason.BOXED -> tag(TypeTags.BOXED)
            reason == TypeCompatibilityReason.GUESS -> tag(TypeTags.APPROXIMATE)
        }
    }
}
