/*
 * Builds Graphviz DOT attributes for a graph whose nodes are workspace scopes and whose edges are
 * endpoint pairs between scopes. The init block sets a label resolver, which names nodes by scope
 * kind and edges "CONTAINS", and sets a node color scheme. entityAttributeFactory then gives each
 * entity an ID and a box shape. For scopes it adds a fill color by kind and HTML tables for the
 * name, bindings and callsites. The label row from labelFactory, an optional metadata row and
 * those body tables are joined into one borderless HTML table, and Spring registers the class as a
 * singleton component.
 */
package com.telralix.cat.bomxray.javascript.callflow

import com.google.common.graph.EndpointPair
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.export.dot.DefaultArrow.BOX
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute.COLORSCHEME
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute.FILLCOLOR
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute.ID
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute.SHAPE
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute.STYLE
import com.telralix.cat.bomxray.graph.export.dot.DefaultStyle.FILLED
import com.telralix.cat.bomxray.graph.export.dot.DotAttribute
import com.telralix.cat.bomxray.graph.export.dot.DotExporterFactorySupport
import com.telralix.cat.bomxray.graph.export.dot.DotHtml
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.bold
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.code
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.combine
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.htmlsafe
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.table
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.tablecell
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.tablerow
import com.telralix.cat.bomxray.graph.export.dot.X11Color
import com.telralix.cat.bomxray.graph.schema.EntityLabelResolver
import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind
import com.telralix.cat.bomxray.javascript.callflow.workspace.ClassScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.FunctionScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceScope
import org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_SINGLETON
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component
import java.util.function.BiFunction

@Component
@Scope(value = SCOPE_SINGLETON)
class ScopeGraphDotExporterFactory(): DotExporterFactorySupport<WorkspaceScope, EndpointPair<WorkspaceScope>>() {
    init {
        // Any entity that is neither a scope nor an endpoint pair makes labelOf throw
        // IllegalStateException, so only graphs built from these two types can be exported.
        labelFactory = EntityLabelResolver<WorkspaceScope, EndpointPair<WorkspaceScope>> { graph, entity ->
            when(entity) {
                is WorkspaceScope -> entity.kind.name
                is EndpointPair<*> -> "CONTAINS"
                else -> throw IllegalStateException("Unsupported entity: $entity")
            }
        }

        // With this scheme set on nodes, the integer FILLCOLOR values 1 to 5 chosen below are read
        // as indexes into the scheme's palette rather than as color names.
        attributes
            .node.putAll(mapOf(COLORSCHEME to "pastel15"))
    }

    /**
     * Runs once per node and edge, filling a fresh mutable map and returning a read-only copy of
     * it through toMap.
     */
    override var entityAttributeFactory: BiFunction<Graph<WorkspaceScope, EndpointPair<WorkspaceScope>>, Any, Map<DotAttribute, Any>> =
        BiFunction { xgraph, entity ->
            mutableMapOf<DotAttribute, Any>().also {
                // body gathers whole HTML tables, and each one later gets its own row under the
                // label; meta gathers key/value pairs that are joined into a single row.
                val body = mutableListOf<String>()
                val meta = mutableMapOf<String, Any?>()

                it[ID] = idFactory.idOf(xgraph, entity)
                it[SHAPE] = BOX

                if(entity is WorkspaceScope) {
                    it[STYLE] = FILLED
                    // Each kind maps to a palette index, so a FUNCTION scope gets 3, the third
                    // color of the scheme; any other kind falls back to X11Color.GREY.
                    it[FILLCOLOR] = when(entity.kind) {
                        ScopeKind.MODULE -> 1
                        ScopeKind.BLOCK -> 2
                        ScopeKind.FUNCTION -> 3
                        ScopeKind.CLASS -> 4
                        ScopeKind.OBJECT -> 5
                        else -> X11Color.GREY
                    }

                    meta["ID"] = entity.id
                    // Location is added only when present, as "line:column", for example "12:4".
                    // Because mutableMapOf keeps insertion order, ID always comes before Location
                    // in the joined row.
                    entity.location?.let { meta["Location"] = "${it.line}:${it.column}" }

                    // Functions show "name(...)" and classes show the bare name, both escaped with
                    // htmlsafe; other scope kinds add no name table.
                    when(val scope = entity) {
                        is FunctionScope -> body += table(combine(tablerow(tablecell(code("${htmlsafe("${scope.name}(...)")}")))))
                        is ClassScope -> body += table(combine(tablerow(tablecell(code("${htmlsafe(scope.name)}")))))
                        else -> {}
                    }
                    // One bold header row, then one row per binding as "key: value", in the
                    // binding map's iteration order.
                    if (entity.binding.isNotEmpty()) {
                        body += table(combine(
                            tablerow(tablecell(bold(htmlsafe("Bindings")))),
                            entity.binding.map { tablerow(tablecell(htmlsafe("${it.key}: ${it.value}"))) }))
                    }
                    // Each callsite renders as "receiver.function(...)", or "function(...)" without a
                    // receiver, left-aligned in its cell.
                    // Like Bindings, the table is skipped when there are no callsites.
                    if (entity.callsites.isNotEmpty()) {
                        body += table(combine(
                            tablerow(tablecell(bold(htmlsafe("Callsites")))),
                            entity.callsites.map { callSite ->
                                tablerow(
                                    tablecell(
                                        code(htmlsafe(
                                            "${callSite.receiverName?.let { "$it." } ?: ""}${callSite.functionName}(...)"
                                        )),  DotHtml.Align.LEFT
                                    )
                                )
                            }
                        ))
                    }
                }

                // Edges get an XLABEL, which is drawn outside the edge instead of on it
                val labelKey = when(entity) { is EndpointPair<*> -> DefaultAttribute.XLABEL else -> DefaultAttribute.LABEL}
                // The bold entity label always comes first. The meta row follows only when meta
                // has entries, which happens only for scopes; otherwise an empty string is
                // combined in its place. Each body table then gets its own row. The outer table
                // has no border, cell border or padding, and the finished HTML is passed through
                // normalize.
                it[labelKey] = table(combine(
                        tablerow(
                            tablecell(
                                bold(
                                    htmlsafe(labelFactory.labelOf(xgraph, entity))
                                )
                            )
                        ),
                        if (meta.isNotEmpty()) tablerow(
                                tablecell(
                                    htmlsafe(meta.entries.joinToString(", ") { "${it.key}=${it.value}" })
                                )
                            ) else "",
                        body.map { tablerow(tablecell(it)) }
                    ), border = 0, cellborder = 0, cellpadding = 0).let(DotHtml::normalize)
            }.toMap()
        }
}
