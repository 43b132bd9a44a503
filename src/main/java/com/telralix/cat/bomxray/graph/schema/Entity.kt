/*
 * Nodes and edges that carry a map of named attributes. EntitySupport supplies a concurrent map
 * that Jackson leaves out when it writes.
 */
package com.telralix.cat.bomxray.graph.schema

import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.concurrent.ConcurrentHashMap

/**
 * A value kept in the [Entity.attributes] of a node or edge.
 */
interface EntityAttribute

/**
 * A node or edge that carries named attributes besides its own properties.
 */
interface Entity {
  val attributes: MutableMap<String, EntityAttribute>
}

interface NodeEntity : Entity

interface EdgeEntity : Entity

/**
 * Holds the attributes of an [Entity]. Equality is left to the subclasses: identity unless they define it.
 */
abstract class EntitySupport : Entity {
  /**
   * A ConcurrentHashMap rejects null keys and values.
   */
  @get:JsonIgnore
  override val attributes: MutableMap<String, EntityAttribute> = ConcurrentHashMap()
}
