/*
 * Marker type shared by SkeletonNode and SkeletonEdge, placing both under the schema Entity.
 */
package com.telralix.cat.bomxray.skeleton.graph

import com.telralix.cat.bomxray.graph.schema.Entity

interface SkeletonEntity: Entity
