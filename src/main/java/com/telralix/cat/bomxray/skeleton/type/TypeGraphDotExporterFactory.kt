/*
 * Supplies Graphviz DOT attributes for each node and edge of a type graph. Every entity gets an id
 * and a box shape. Types also get a fill colour chosen by their kind and tags, plus a monospace
 * name row. The label is an HTML-like table with a header row, an optional tags row and then those
 * name rows. Edges carry the table as an external label instead of an inner one.
 */
package com.telralix.cat.bomxray.skeleton.type

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute
import com.telralix.cat.bomxray.graph.export.dot.DefaultStyle
import com.telralix.cat.bomxray.graph.export.dot.DotAttribute
import com.telralix.cat.bomxray.graph.export.dot.DotExporterFactorySupport
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.NBSP
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.bold
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.combine
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.font
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.htmlsafe
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.italic
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.normalize
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.table
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.tablecell
import com.telralix.cat.bomxray.graph.export.dot.DotHtml.tablerow
import com.telralix.cat.bomxray.graph.export.dot.PolygonShape
import com.telralix.cat.bomxray.graph.export.dot.PostScriptFont
import com.telralix.cat.bomxray.graph.export.dot.X11Color
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.tag.Taggable
import com.telralix.cat.bomxray.graph.tag.hasTag
import com.telralix.cat.bomxray.graph.tag.tags
import java.util.function.BiFunction
import org.springframework.stereotype.Component

@Component
class TypeGraphDotExporterFactory : DotExporterFactorySupport<Type, EdgeEntity>() {
    override var entityAttributeFactory = BiFunction<Graph<Type, EdgeEntity>, Any, kotlin.collections.Map<DotAttribute, Any>> { graph, entity ->
        val attributes = mutableMapOf<DotAttribute, Any>()
        attributes[DefaultAttribute.ID] = idFactory.idOf(graph, entity)
        attributes[DefaultAttribute.SHAPE] = PolygonShape.BOX

        val labels = mutableListOf<String>()
        // The specific kinds come before the general Type case because `when` takes the first
        // match. Anything that matches no branch gets no fill and no name row.
        when (entity) {
            is NullType -> {
                attributes[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attributes[DefaultAttribute.FILLCOLOR] = X11Color.LIGHTGRAY

                labels += font(PostScriptFont.COURIER, null, null, htmlsafe(entity.name))
            }
            is UnitType -> {
                attributes[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attributes[DefaultAttribute.FILLCOLOR] = X11Color.LIGHTGRAY

                labels += font(PostScriptFont.COURIER, null, null, htmlsafe(entity.name))
            }
            is ClassType -> {
                attributes[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                // ANY is checked before CANARY, so a class with both tags is filled cyan.
                attributes[DefaultAttribute.FILLCOLOR] = when {
                    entity.hasTag(TypeTags.ANY) -> X11Color.CYAN
                    entity.hasTag(TypeTags.CANARY) -> X11Color.PLUM
                    else -> X11Color.LIGHTSTEELBLUE
                }

                labels += font(PostScriptFont.COURIER, null, null, htmlsafe(entity.name))
            }
            is Type -> {
                attributes[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attributes[DefaultAttribute.FILLCOLOR] = when {
                    entity.hasTag(TypeTags.CANARY) -> X11Color.PLUM
                    else -> X11Color.LIGHTSKYBLUE
                }

                labels += font(PostScriptFont.COURIER, null, null, htmlsafe(entity.name))
            }
        }

        // For a NodeEntity, the header shows the bold label, a spaced non-breaking space, and then
        // the italic runtime class simple name. Any other entity gets the bold label alone.
        val label: (Any) -> String = {
            val label = labelFactory.labelOf(graph, it)

            when (it) {
                is NodeEntity -> tablerow(tablecell(bold(htmlsafe(label)) + " " + NBSP + " " + italic(htmlsafe(it::class.java.simpleName))))
                else -> tablerow(tablecell(bold(htmlsafe(label))))
            }
        }

        // An edge puts its table in XLABEL, which is drawn beside the edge. All other entities use
        // LABEL.
        val key = when (entity) {
            is EdgeEntity -> DefaultAttribute.XLABEL
            else -> DefaultAttribute.LABEL
        }
        // Rows go in this order: the header, then the tags row, then the name rows. They are then
        // wrapped in a table and normalized.
        attributes[key] = normalize(table(combine(label(entity), entity.tags(), labels.map { tablerow(tablecell(it)) }), null, null, 0, 0, 0))

        // Returns a read-only copy of the mutable map built above.
        attributes.toMap()
    }

    /**
     * Produces one row listing the tags, sorted by name and joined by their string form. For
     * example, tags B and A give #[A, B]. The result is an empty string when the entity is
     * untagged or not Taggable.
     */
    private fun Any.tags() = when (this) {
        is Taggable -> this.tags.sortedBy { it.name }
        else -> listOf()
    }.let {
        when {
            it.isNotEmpty() -> tablerow(tablecell(htmlsafe("#[${it.joinToString(", ")}]")))
            else -> ""
        }
    }
}
