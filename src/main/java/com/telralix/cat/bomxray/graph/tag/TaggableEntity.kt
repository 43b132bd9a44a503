/*
 * Base types for nodes and edges that can carry tags. They join attribute storage from
 * EntitySupport with the Taggable marker.
 */
package com.telralix.cat.bomxray.graph.tag

import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.Entity
import com.telralix.cat.bomxray.graph.schema.EntitySupport
import com.telralix.cat.bomxray.graph.schema.NodeEntity

/**
 * An [Entity] that keeps [Tag]s in its attributes; see [tags].
 */
interface Taggable : Entity

abstract class TaggableNode : EntitySupport(), NodeEntity, Taggable

abstract class TaggableEdge : EntitySupport(), EdgeEntity, Taggable
