/*
 * Node entity holding two counts; the DOT exporter reads nodes for color and label.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.EntitySupport
import com.telralix.cat.bomxray.graph.schema.NodeEntity

class SCCNode(val nodes: Int, val edges: Int) : EntitySupport(), NodeEntity
