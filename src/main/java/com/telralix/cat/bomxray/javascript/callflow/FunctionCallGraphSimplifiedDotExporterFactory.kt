/*
 * Configures a singleton DOT exporter that labels each function node with plain text, its
 * comma-joined names, and each edge with CALLS. Instead of an HTML table, node details go out as
 * separate custom attributes keyed by FunctionNodeAttribute. A consumer of the DOT output can
 * therefore read scope id, kind, names, module, dependency and location individually.
 */
package com.telralix.cat.bomxray.javascript.callflow

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.export.dot.DefaultArrow
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute
import com.telralix.cat.bomxray.graph.export.dot.DefaultStyle
import com.telralix.cat.bomxray.graph.export.dot.DotAttribute
import com.telralix.cat.bomxray.graph.export.dot.DotExporterFactorySupport
import com.telralix.cat.bomxray.graph.schema.EntityLabelResolver
import com.telralix.cat.bomxray.javascript.callflow.nba.FunctionNode
import org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_SINGLETON
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component
import java.util.function.BiFunction

@Component
@Scope(SCOPE_SINGLETON)
class FunctionCallGraphSimplifiedDotExporterFactory : DotExporterFactorySupport<FunctionNode, EndpointPair<FunctionNode>>() {
    init {
        // A node with names [foo, bar] is labeled foo, bar; other entity types throw.
        labelFactory = object : EntityLabelResolver<FunctionNode, EndpointPair<FunctionNode>> {
            override fun labelOf(graph: Graph<FunctionNode, EndpointPair<FunctionNode>>, entity: Any): String {
                return when (entity) {
                    is FunctionNode -> entity.names.joinToString(", ")
                    is EndpointPair<*> -> "CALLS"
                    else -> throw IllegalStateException("Unsupported entity: $entity")
                }
            }
        }
    }

    override var entityAttributeFactory: BiFunction<Graph<FunctionNode, EndpointPair<FunctionNode>>, Any, Map<DotAttribute, Any>> =
        BiFunction<Graph<FunctionNode, EndpointPair<FunctionNode>>, Any, Map<DotAttribute, Any>> { graph, entity ->
            val attrs = mutableMapOf<DotAttribute, Any>()
            attrs[DefaultAttribute.ID] = idFactory.idOf(graph, entity)
            attrs[DefaultAttribute.SHAPE] = DefaultArrow.BOX

            if (entity is FunctionNode) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attrs[DefaultAttribute.FILLCOLOR] = 1

                // These keys have the lowercase attribute name as their toString, for example
                // scopeid.
                attrs[FunctionNodeAttribute.SCOPEID] = entity.scopeId
                attrs[FunctionNodeAttribute.KIND] = entity.kind
                attrs[FunctionNodeAttribute.NAMES] = entity.names.joinToString(", ")

                attrs[FunctionNodeAttribute.MODULE] = entity.moduleName
                attrs[FunctionNodeAttribute.DEPENDENCY] = entity.dependency

                // Location is set only if present and is formatted as line:column.
                entity.location?.also { attrs[FunctionNodeAttribute.LOCATION] = "${it.line}:${it.column}" }
            }

            // The label is plain text for both nodes and edges; edges get no attributes besides
            // ID, SHAPE and this label.
            attrs[DefaultAttribute.LABEL] = labelFactory.labelOf(graph, entity)
            attrs.toMap()
        }
}
