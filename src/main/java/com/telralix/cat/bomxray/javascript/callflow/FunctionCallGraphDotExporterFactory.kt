/*
 * Configures a singleton DOT exporter for function call graphs in which each entity gets an
 * HTML-like table label. The init block installs a label resolver giving a node's kind name, or
 * CALLS for edges, and sets the node color scheme. entityAttributeFactory then builds the
 * attributes for each entity, combining that label with module, location and scope id, plus the
 * node's names. Edges get the same table as an external label, so it sits beside the arrow.
 */
package com.telralix.cat.bomxray.javascript.callflow

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.export.dot.DefaultArrow
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute
import com.telralix.cat.bomxray.graph.export.dot.DefaultStyle
import com.telralix.cat.bomxray.graph.export.dot.DotAttribute
import com.telralix.cat.bomxray.graph.export.dot.DotExporterFactorySupport
import com.telralix.cat.bomxray.graph.export.dot.DotHtml
import com.telralix.cat.bomxray.graph.schema.EntityLabelResolver
import com.telralix.cat.bomxray.javascript.callflow.nba.FunctionNode
import org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_SINGLETON
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component
import java.util.function.BiFunction

@Component
@Scope(SCOPE_SINGLETON)
class FunctionCallGraphDotExporterFactory : DotExporterFactorySupport<FunctionNode, EndpointPair<FunctionNode>>() {
    init {
        // Any entity other than a FunctionNode or an EndpointPair throws, so the exporter handles
        // only these two kinds.
        labelFactory = object : EntityLabelResolver<FunctionNode, EndpointPair<FunctionNode>> {
            override fun labelOf(graph: Graph<FunctionNode, EndpointPair<FunctionNode>>, entity: Any): String {
                return when (entity) {
                    is FunctionNode -> entity.kind.name
                    is EndpointPair<*> -> "CALLS"
                    else -> throw IllegalStateException("Unsupported entity: $entity")
                }
            }
        }

        // Numeric fill colors below index into this Graphviz scheme, so FILLCOLOR 1 picks its
        // first color.
        attributes.node.plusAssign(
            mapOf(
                DefaultAttribute.COLORSCHEME to "pastel23",
            )
        )
    }

    override var entityAttributeFactory: BiFunction<Graph<FunctionNode, EndpointPair<FunctionNode>>, Any, Map<DotAttribute, Any>> =
        BiFunction<Graph<FunctionNode, EndpointPair<FunctionNode>>, Any, Map<DotAttribute, Any>> { graph, entity ->
            val attrs = mutableMapOf<DotAttribute, Any>()
            attrs[DefaultAttribute.ID] = idFactory.idOf(graph, entity)
            attrs[DefaultAttribute.SHAPE] = DefaultArrow.BOX

            val contents = mutableListOf<String>()
            // The insertion order of attrmap fixes the key=value order in the label: Module,
            // Location, ScopeID.
            val attrmap = mutableMapOf<Any, Any?>()
            if (entity is FunctionNode) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attrs[DefaultAttribute.FILLCOLOR] = 1

                attrmap["Module"] = entity.moduleName
                entity.location?.also { attrmap["Location"] = "${it.line}:${it.column}" }
                attrmap["ScopeID"] = entity.scopeId

                // Names are escaped and joined with commas in their own nested table; for example,
                // [a, b] becomes a, b.
                contents += DotHtml.table(
                    DotHtml.combine(
                        DotHtml.tablerow(DotHtml.tablecell(DotHtml.code(DotHtml.htmlsafe(entity.names.joinToString(", ")))))
                    )
                )
            }

            // An edge has an empty attrmap and no contents, so its table holds only the bold CALLS
            // row; an empty attrmap contributes an empty string in place of a row.
            attrs[if(entity is EndpointPair<*>) DefaultAttribute.XLABEL else DefaultAttribute.LABEL] =
                DotHtml.normalize(DotHtml.table(DotHtml.combine(
                    DotHtml.tablerow(
                        DotHtml.tablecell(DotHtml.bold(DotHtml.htmlsafe(labelFactory.labelOf(graph, entity))))
                    ),
                    if(attrmap.isEmpty()) "" else DotHtml.tablerow(DotHtml.tablecell(
                        DotHtml.htmlsafe(attrmap.entries.joinToString(", ") { "${it.key}=${it.value}" })
                    )),
                    contents.map{ DotHtml.tablerow(DotHtml.tablecell(it)) },
                ), border = 0, cellborder = 0, cellspacing = 0)
            )
            attrs.toMap()
        }
}
