package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.tag.Taggable

/**
 * An edge along which control passes ([Control] or [Throws]).
 */
interface ControlFlowEdge : EdgeEntity, Taggable
