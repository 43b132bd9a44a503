/*
 * Turns each node or edge of an instruction graph into a map of Graphviz dot attributes for the
 * exporter support base class. One BiFunction checks the entity's runtime type in a fixed if/else
 * chain to pick shape, style, colors and body fragments. It then assembles an HTML-like label
 * table from a header row, an optional tag row and the body rows. Instruction descriptions come
 * from the wrapped DiagnosticHelper, while ids and label text come from idFactory and
 * labelFactory.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.asm.DiagnosticHelper
import com.telralix.cat.bomxray.bone.BoneExceptionHandler
import com.telralix.cat.bomxray.bone.BoneMethod
import com.telralix.cat.bomxray.bone.LocalVariableMetadata
import com.telralix.cat.bomxray.bone.graph.Contains
import com.telralix.cat.bomxray.bone.graph.Creates
import com.telralix.cat.bomxray.bone.graph.Merged
import com.telralix.cat.bomxray.bone.graph.Meta
import com.telralix.cat.bomxray.bone.graph.Scope
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.SentinelLabel
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.export.dot.DefaultArrow
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute
import com.telralix.cat.bomxray.graph.export.dot.DefaultStyle
import com.telralix.cat.bomxray.graph.export.dot.DotAttribute
import com.telralix.cat.bomxray.graph.export.dot.DotDirType
import com.telralix.cat.bomxray.graph.export.dot.DotExporterFactorySupport
import com.telralix.cat.bomxray.graph.export.dot.DotHtml
import com.telralix.cat.bomxray.graph.export.dot.PolygonShape
import com.telralix.cat.bomxray.graph.export.dot.PostScriptFont
import com.telralix.cat.bomxray.graph.export.dot.X11Color
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.tag.Tag
import com.telralix.cat.bomxray.graph.tag.Taggable
import com.telralix.cat.bomxray.graph.tag.tags

import java.util.function.BiFunction

/**
 * Builds a dot exporter for an instruction graph. Leverages a [DiagnosticHelper] to describe the
 * instruction (and other [Instruction] indicated) entities.
 *
 * @constructor
 * Creates a new exporter factory by wrapping the given diagnostic helper.
 *
 * @param diagnosticHelper helper for instruction description.
 */
class InstructionGraphDotExporterFactory(private val diagnosticHelper: DiagnosticHelper) :
    DotExporterFactorySupport<NodeEntity, EdgeEntity>() {

    /**
     * Runs once per entity with the whole graph and builds a fresh mutable map on every call, so
     * no attribute state is shared between entities.
     */
    override var entityAttributeFactory: BiFunction<Graph<NodeEntity, EdgeEntity>, Any, Map<DotAttribute, Any>> =
        BiFunction { graph, entity ->
            val attrs = mutableMapOf<DotAttribute, Any>()

            // Every entity gets an id, whatever branch below matches.
            attrs[DefaultAttribute.ID] = idFactory.idOf(graph, entity)
            // BOX is the default; only the BoneLabel branch replaces it with OVAL.
            attrs[DefaultAttribute.SHAPE] = PolygonShape.BOX

            // Holds raw cell contents, not rows: each fragment is wrapped into its own table row
            // just before the label is built.
            var body: MutableList<String> = mutableListOf()
            // Only the first matching branch applies, so branch order decides for an entity of
            // several types; an entity matching none keeps only its id, the box shape and the
            // label.
            if (entity is BoneMethod) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.ROUNDED.and(DefaultStyle.FILLED)
                attrs[DefaultAttribute.FILLCOLOR] = X11Color.PLUM
                // Two stacked rows: the declaring class name in italics above name plus descriptor
                // in Courier, e.g. name "run" with descriptor "()V" shows "run()V".
                body.add(
                    DotHtml.table(
                        DotHtml.combine(
                            DotHtml.tablerow(DotHtml.tablecell(DotHtml.italic(DotHtml.htmlsafe(entity.declaringClass.name)))),
                            DotHtml.tablerow(
                                DotHtml.tablecell(
                                    DotHtml.font(
                                        PostScriptFont.COURIER,
                                        content = DotHtml.htmlsafe("${entity.name}${entity.descriptor}")
                                    )
                                )
                            )
                        )
                    )
                )

            } else if (entity is BoneLabel) {
                attrs[DefaultAttribute.SHAPE] = PolygonShape.OVAL
                attrs[DefaultAttribute.STYLE] = when {
                    // Sentinel labels keep the same fill but are drawn bold to stand out from
                    // ordinary labels.
                    entity is SentinelLabel -> DefaultStyle.FILLED.and(DefaultStyle.BOLD)
                    else -> DefaultStyle.FILLED
                }

                attrs[DefaultAttribute.FILLCOLOR] = X11Color.PALEGREEN

                // The label object itself is passed to htmlsafe, not a prepared string.
                body.add(DotHtml.htmlsafe(entity))
            } else if (entity is Instruction) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attrs[DefaultAttribute.FILLCOLOR] = when {
                    // Instructions with the pseudo opcode are greyed so they are told apart from
                    // real bytecode instructions at a glance.
                    entity.instruction.opcode == OpcodeHelper.PSEUDO_OPCODE -> X11Color.GREY
                    else -> X11Color.LIGHTGOLDENROD1
                }

                // The helper's text may contain characters that are special in HTML labels, hence
                // the htmlsafe wrapping.
                body.add(DotHtml.htmlsafe(diagnosticHelper.describe(entity.instruction)))
            } else if (entity is OperationFrameValue) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attrs[DefaultAttribute.FILLCOLOR] = X11Color.LIGHTSKYBLUE1

                // Shows the instruction that produced the value above the value's type name.
                body.add(
                    DotHtml.table(
                        DotHtml.combine(
                            DotHtml.tablerow(DotHtml.tablecell(DotHtml.htmlsafe(diagnosticHelper.describe(entity.instruction)))),
                            DotHtml.tablerow(
                                DotHtml.tablecell(
                                    DotHtml.font(
                                        PostScriptFont.COURIER,
                                        content = DotHtml.htmlsafe(entity.type.name)
                                    )
                                )
                            )
                        )
                    )
                )
            } else if (entity is EmptyFrameValue) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attrs[DefaultAttribute.FILLCOLOR] = X11Color.GREY

                // This fragment skips htmlsafe and just prefixes the local with '#', e.g. a local
                // of 3 gives "#3".
                body.add("#${entity.local}")
            } else if (entity is ParameterFrameValue) {
                // Parameter and return-type values reuse the rounded plum look of the method node.
                attrs[DefaultAttribute.STYLE] = DefaultStyle.ROUNDED.and(DefaultStyle.FILLED)
                attrs[DefaultAttribute.FILLCOLOR] = X11Color.PLUM

                body.add(
                    DotHtml.font(
                        PostScriptFont.COURIER,
                        content = DotHtml.htmlsafe(entity.type.name)
                    )
                )
            } else if (entity is ReturnTypeFrameValue) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.ROUNDED.and(DefaultStyle.FILLED)
                attrs[DefaultAttribute.FILLCOLOR] = X11Color.PLUM

                body.add(
                    DotHtml.font(
                        PostScriptFont.COURIER,
                        content = DotHtml.htmlsafe(entity.type.name)
                    )
                )
            } else if (entity is ExceptionFrameValue) {
                // Exception values and exception handlers below differ only in their fill color,
                // both showing a Courier type name.
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attrs[DefaultAttribute.FILLCOLOR] = X11Color.DARKORANGE

                body.add(
                    DotHtml.font(
                        PostScriptFont.COURIER,
                        content = DotHtml.htmlsafe(entity.type.name)
                    )
                )
            } else if (entity is BoneExceptionHandler) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attrs[DefaultAttribute.FILLCOLOR] = X11Color.DARKGOLDENROD1

                body.add(
                    DotHtml.font(
                        PostScriptFont.COURIER,
                        content = DotHtml.htmlsafe(entity.type.name)
                    )
                )
            } else if (entity is LocalVariableMetadata) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.FILLED
                attrs[DefaultAttribute.FILLCOLOR] = X11Color.TURQUOISE

                // Renders as "name : type", e.g. a variable i of type int gives "i : int".
                body.add(
                    DotHtml.font(
                        PostScriptFont.COURIER,
                        content = DotHtml.htmlsafe("${entity.name} : ${entity.type.name}")
                    )
                )
            } else if (entity is Creates) {
                // Creates edges change only the line style and keep the default arrow.
                attrs[DefaultAttribute.STYLE] = DefaultStyle.DASHED
            } else if (entity is Merged) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.DASHED
                // Merged edges keep their direction but draw no arrowhead.
                attrs[DefaultAttribute.ARROWHEAD] = DefaultArrow.NONE
            } else if (entity is Meta) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.DASHED
                // DIR NONE drops the arrow at both ends, so Meta edges read as plain undirected
                // links.
                attrs[DefaultAttribute.DIR] = DotDirType.NONE
            } else if (entity is Scope) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.DASHED
                // BACK moves the arrow to the tail end, where the open diamond is drawn, marking
                // the source side of Scope and Contains edges.
                attrs[DefaultAttribute.DIR] = DotDirType.BACK
                attrs[DefaultAttribute.ARROWTAIL] = DefaultArrow.DIAMOND.open()
            } else if (entity is Contains) {
                attrs[DefaultAttribute.STYLE] = DefaultStyle.DASHED
                attrs[DefaultAttribute.DIR] = DotDirType.BACK
                attrs[DefaultAttribute.ARROWTAIL] = DefaultArrow.DIAMOND.open()
            }

            // Lambda called at once on the entity to build the header row: nodes get bold label
            // text, a non-breaking space and the italic simple class name; edges get only the bold
            // text.
            val label = { e: Any ->
                val labelText = labelFactory.labelOf(graph, e)
                if (e is NodeEntity) {
                    DotHtml.tablerow(
                        DotHtml.tablecell(
                            "${DotHtml.bold(DotHtml.htmlsafe(labelText))} ${DotHtml.NBSP} ${
                                DotHtml.italic(
                                    DotHtml.htmlsafe(e::class.java.simpleName)
                                )
                            }"
                        )
                    )
                } else {
                    DotHtml.tablerow(DotHtml.tablecell(DotHtml.bold(DotHtml.htmlsafe(labelText))))
                }
            }(entity)

            // Edges put the table in the external label and nodes in the ordinary label, so both
            // kinds get the same table format.
            val key = if (entity is EdgeEntity) {
                DefaultAttribute.XLABEL
            } else {
                DefaultAttribute.LABEL
            }

            // Each fragment collected above becomes one single-cell row, in the order the branch
            // added it.
            body = body
                .map { DotHtml.tablerow(DotHtml.tablecell(it)) }
                .toMutableList()

            // The header row comes first, then the tag row, which is empty when there are no tags,
            // then the body rows, all inside one table.
            attrs[key] = DotHtml.normalize(DotHtml.table(DotHtml.combine(label, tags(entity), body)))

            attrs
        }

    /**
     * Gives one table row listing the entity's tags, or an empty string for an entity that is not
     * Taggable or has no tags.
     */
    private fun tags(entity: Any): String {
        val values: List<Tag> = when (entity) {
            is Taggable -> entity.tags.map { it }
            else -> emptyList()
        }

        return when {
            values.isNotEmpty() -> {
                // Tags are joined with their string forms, e.g. two tags a and b render as "#[a,
                // b]".
                DotHtml.tablerow(DotHtml.tablecell(DotHtml.htmlsafe("#[${values.joinToString(", ")}]")))
            }

            else -> ""
        }
    }
}
