/*
 * Edge entity with no fields of its own beyond EntitySupport.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.EntitySupport

class SCCEdge : EntitySupport(), EdgeEntity
