package com.telralix.cat.bomxray.skeleton.graph

import com.telralix.cat.bomxray.graph.tag.TaggableEdge

/**
 * A generic graph entity.
 */
@Suppress("LeakingThis")
open class SkeletonEdge : TaggableEdge(), SkeletonEntity
