/*
 * Builds DOT attributes for graphs of SCCNode and SCCEdge entities. Each entity starts as a box
 * with the fixed ID "X". Nodes are filled by their nodes count and labelled with it. Edges are
 * filled black with an empty external label.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute
import com.telralix.cat.bomxray.graph.export.dot.DefaultStyle
import com.telralix.cat.bomxray.graph.export.dot.DotAttribute
import com.telralix.cat.bomxray.graph.export.dot.DotExporterFactorySupport
import com.telralix.cat.bomxray.graph.export.dot.DotHtml
import com.telralix.cat.bomxray.graph.export.dot.PolygonShape
import com.telralix.cat.bomxray.graph.export.dot.X11Color
import com.telralix.cat.bomxray.graph.schema.EdgeEntity

import java.util.function.BiFunction

class SCCSizeDotExporterFactory : DotExporterFactorySupport<SCCNode, SCCEdge>() {

    override var entityAttributeFactory: BiFunction<Graph<SCCNode, SCCEdge>, Any, Map<DotAttribute, Any>> =
        BiFunction { _, entity ->
            val attrs = mutableMapOf<DotAttribute, Any>(
                DefaultAttribute.ID to "X",
                DefaultAttribute.SHAPE to PolygonShape.BOX,
            )
            // Only the first entry becomes the label; an entity that is neither type leaves this
            // empty, so first() throws.
            val body = mutableListOf<String>()

            if (entity is SCCNode) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                // nodes = 3 gives red, nodes = 1 gives deep sky blue.
                if (entity.nodes > 1) {
                    attrs[DefaultAttribute.FILLCOLOR] = X11Color.RED
                } else {
                    attrs[DefaultAttribute.FILLCOLOR] = X11Color.DEEPSKYBLUE
                }

                body += entity.nodes.toString()
            } else if (entity is SCCEdge) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attrs[DefaultAttribute.FILLCOLOR] = X11Color.BLACK
                body += ""
            }

            // Edges get XLABEL, placed beside the edge, while nodes get LABEL.
            val labelKey = if (entity is EdgeEntity) {
                DefaultAttribute.XLABEL
            } else {
                DefaultAttribute.LABEL
            }

            attrs[labelKey] = DotHtml.normalize(body.first())

            // Returns a copy, so the mutable working map is not handed out.
            attrs.toMap()
        }
}
