/*
 * Marker interface for Java skeleton entities; LABEL names their shared graph node label.
 */
package com.telralix.cat.bomxray.java.skeleton

import com.telralix.cat.bomxray.skeleton.graph.SkeletonEntity

interface Java : SkeletonEntity {

    companion object {
        const val LABEL = "Java"
    }
}
