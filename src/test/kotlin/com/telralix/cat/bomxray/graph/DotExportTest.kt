package com.telralix.cat.bomxray.graph

import com.google.common.graph.EndpointPair
import com.google.common.graph.GraphBuilder
import com.telralix.cat.bomxray.graph.export.dot.DefaultArrow
import com.telralix.cat.bomxray.graph.export.dot.DefaultAttribute
import com.telralix.cat.bomxray.graph.export.dot.DefaultStyle
import com.telralix.cat.bomxray.graph.export.dot.DotAttribute
import com.telralix.cat.bomxray.graph.export.dot.DotDirType
import com.telralix.cat.bomxray.graph.export.dot.DotExporterFactorySupport
import com.telralix.cat.bomxray.graph.export.dot.DotHtml
import com.telralix.cat.bomxray.graph.export.dot.PostScriptFont
import com.telralix.cat.bomxray.graph.export.dot.X11Color
import com.telralix.cat.bomxray.graph.guava.MutableBasicGraph
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.EntityLabelResolver
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import java.io.StringWriter
import java.util.function.BiFunction
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DotExportTest {
  /** Styled like the instruction graph exporter: HTML tables for nodes, external labels for edges. */
  private class Factory : DotExporterFactorySupport<NodeEntity, EdgeEntity>() {
    override var entityAttributeFactory: BiFunction<Graph<NodeEntity, EdgeEntity>, Any, Map<DotAttribute, Any>> =
      BiFunction { graph, entity ->
        val attrs = mutableMapOf<DotAttribute, Any>()
        val label = DotHtml.bold(DotHtml.htmlsafe(labelFactory.labelOf(graph, entity)))
        if (entity is Method) {
          attrs[DefaultAttribute.STYLE] = DefaultStyle.ROUNDED.and(DefaultStyle.FILLED)
          attrs[DefaultAttribute.FILLCOLOR] = X11Color.PLUM
          val body = DotHtml.font(PostScriptFont.COURIER, content = DotHtml.htmlsafe("${entity.name}<T>"))
          attrs[DefaultAttribute.LABEL] = DotHtml.normalize(DotHtml.table(DotHtml.combine(
              DotHtml.tablerow(DotHtml.tablecell(label)), listOf(DotHtml.tablerow(DotHtml.tablecell(body, DotHtml.Align.LEFT)))),
              border = 0))
        }
        else {
          attrs[DefaultAttribute.DIR] = DotDirType.BACK
          attrs[DefaultAttribute.ARROWTAIL] = DefaultArrow.DIAMOND.open()
          attrs[DefaultAttribute.XLABEL] = DotHtml.normalize(label)
        }
        attrs
      }
  }

  @Test
  fun `DOT export of a small graph`() {
    val graph = MutableGraph.create<NodeEntity, EdgeEntity>()
    graph.addEdge(Method("main"), Method("run"), Calls())
    val out = StringWriter()

    Factory().apply { attributes.node[DefaultAttribute.COLORSCHEME] = "x11" }.export(graph, out)

    val main = """label=<<table border="0"><tr><td><b>Method</b></td></tr>""" +
        """<tr><td align="LEFT"><font face="Courier">main&lt;T&gt;</font></td></tr></table>>"""
    assertEquals(
        """
        strict digraph G {
          e0 [ colorscheme="x11" style="rounded,filled" fillcolor="plum" $main ];
          e1 [ colorscheme="x11" style="rounded,filled" fillcolor="plum" ${main.replace("main", "run")} ];
          e0 -> e1 [ dir="back" arrowtail="odiamond" xlabel=<<b>Calls</b>> ];
        }
        """.trimIndent(), out.toString().trim())
  }

  @Test
  fun `DOT export of a basic graph with plain labels`() {
    val graph = MutableBasicGraph(GraphBuilder.directed().build<String>())
    graph.addEdge("<init>", "\"quoted\"", EndpointPair.ordered("<init>", "\"quoted\""))
    val factory = object : DotExporterFactorySupport<String, EndpointPair<String>>() {
      init {
        labelFactory = EntityLabelResolver { _, entity ->
          if (entity is EndpointPair<*>) "CALLS" else entity.toString()
        }
      }
    }
    val out = StringWriter()

    factory.export(graph, out)

    assertEquals(
        """
        strict digraph G {
          e0 [ label="<init>" ];
          e1 [ label="\"quoted\"" ];
          e0 -> e1 [ label="CALLS" ];
        }
        """.trimIndent(), out.toString().trim())
  }
}
