package com.telralix.cat.bomxray.skeleton.graph

import com.telralix.cat.bomxray.graph.tag.TaggableNode

/**
 * A generic graph entity.
 */
@Suppress("LeakingThis")
open class SkeletonNode : TaggableNode(), SkeletonEntity
