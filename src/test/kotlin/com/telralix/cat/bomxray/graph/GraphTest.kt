/*
 * Exercises the graph package: reachability over a Guava-backed basic graph, subgraph views, and a
 * MutableGraph with a schema, a type index and tags. callGraph builds the graph the entity tests
 * share, whose schema refuses node and edge classes it does not cover. Its index finds entities by
 * class or supertype and drops them when they leave the graph. Tags form a hierarchy that a prefix
 * predicate uses to filter the graph into a new one.
 */
package com.telralix.cat.bomxray.graph

import com.google.common.graph.EndpointPair
import com.google.common.graph.GraphBuilder
import com.telralix.cat.bomxray.graph.guava.MutableBasicGraph
import com.telralix.cat.bomxray.graph.index.TypeCollector
import com.telralix.cat.bomxray.graph.index.TypeIndex
import com.telralix.cat.bomxray.graph.index.types
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.Entity
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.schema.Schema
import com.telralix.cat.bomxray.graph.schema.getSchema
import com.telralix.cat.bomxray.graph.schema.setSchema
import com.telralix.cat.bomxray.graph.tag.Tag
import com.telralix.cat.bomxray.graph.tag.TaggableEdge
import com.telralix.cat.bomxray.graph.tag.TaggableNode
import com.telralix.cat.bomxray.graph.tag.hasTag
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.graph.transform.EntityFilterGraphTransform
import com.telralix.cat.bomxray.graph.transform.TagPrefixPredicate
import com.telralix.cat.bomxray.graph.transform.transform
import kotlin.reflect.full.isSuperclassOf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Method and Field are data classes, so two instances with the same name are equal and name the
 * same node, which is how Method("run") later finds the node added earlier.
 */
@Node("Method")
data class Method(var name: String = "") : TaggableNode()

@Node("Field")
data class Field(var name: String = "") : TaggableNode()

/**
 * Only Flow is registered in the schema, so Calls edges are accepted through that interface, while
 * Reads is registered directly.
 */
interface Flow : EdgeEntity

class Calls : TaggableEdge(), Flow

class Reads : TaggableEdge()

class GraphTest {
  /**
   * Self loops and parallel edges are allowed, and the index only collects Entity subclasses other
   * than Any, so supertypes such as TaggableNode and Flow can be searched.
   */
  private fun callGraph(): MutableGraph<NodeEntity, EdgeEntity> = MutableGraph.create {
    allowSelfLoops = true
    allowParallelEdges = true
    schema = Schema.create {
      node(Method::class)
      node(Field::class)
      edge(Flow::class)
      edge(Reads::class)
    }
    types = TypeIndex(TypeCollector.Builder().filter { it != Any::class && Entity::class.isSuperclassOf(it) }.build())
  }

  @Test
  fun `reachable set keeps or leaves out the start node`() {
    // a scope graph as the JavaScript workspace builds it: parent -> child
    val graph = MutableBasicGraph(GraphBuilder.directed().allowsSelfLoops(true).build<String>())
    // The third argument is the edge value, here the ordered pair of its endpoints.
    graph.addEdge("module", "function", EndpointPair.ordered("module", "function"))
    graph.addEdge("function", "block", EndpointPair.ordered("function", "block"))
    graph.addNode("other")

    // With false the start node is kept: from "function" that gives {function, block}; with true
    // only {block}.
    assertEquals(setOf("function", "block"), reachableSet(graph, "function", false))
    assertEquals(setOf("block"), reachableSet(graph, "function", true))
    // From several starts, "other" has no edges yet is still in the result because it is a start.
    assertEquals(setOf("module", "function", "block", "other"), reachableSet(graph, setOf("module", "other"), false))

    // a start node reached again over a cycle is kept even when the start is left out
    graph.addEdge("block", "function", EndpointPair.ordered("block", "function"))
    // After block -> function closes a cycle, "function" is reached again from "block" and so is
    // kept even though the start is left out.
    assertEquals(setOf("block", "function"), reachableSet(graph, "function", true))
  }

  @Test
  fun `subgraph keeps the edges between its nodes`() {
    val graph = callGraph()
    val (main, run, helper, unused) = listOf("main", "run", "helper", "unused").map { Method(it) }
    val mainRun = Calls()
    val runHelper = Calls()
    graph.addEdge(main, run, mainRun)
    graph.addEdge(run, helper, runHelper)
    graph.addEdge(main, unused, Calls())

    // This subgraph takes its nodes and edges explicitly, so the edge to "unused" is out with its
    // endpoint.
    val sub = graph.subgraph(setOf(main, run, helper), setOf(mainRun, runHelper))
    assertEquals(3, sub.nodeCount)
    assertEquals(listOf(run), sub.successors(main).toList())
    assertEquals(setOf(mainRun, runHelper), sub.edgeSet())

    // an edge whose endpoint is left out is not in the view
    assertEquals(2, subgraph(graph, setOf(main, run, unused)).edgeCount)
  }

  @Test
  fun `schema, type index and tags`() {
    val graph = callGraph()
    val main = Method("main")
    val field = Field("count")
    graph.addEdge(main, field, Reads())
    val call = Calls()
    graph.addEdge(main, Method("run"), call)

    // Anonymous subclasses fall under no registered class, so the schema refuses them with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { graph.addNode(object : TaggableNode() {}) }
    assertThrows(IllegalArgumentException::class.java) { graph.addEdge(main, field, object : TaggableEdge() {}) }

    // nodes and edges are found by class and by supertype, and leave the index with the graph
    assertEquals(listOf(main, Method("run")), graph.types.find<Method>().toList())
    assertEquals(listOf(call), graph.types.find(Flow::class).toList())
    // 3 nodes (main, count, run) plus 2 edges (Reads, Calls) give 5.
    assertEquals(5, graph.types.find(TaggableNode::class).count() + graph.types.find(TaggableEdge::class).count())
    // Removing run also removes its Calls edge from the graph and the index, so Flow finds
    // nothing.
    graph.removeNode(Method("run"))
    assertEquals(listOf(main), graph.types.find<Method>().toList())
    assertTrue(graph.types.find(Flow::class).none())

    val dataFlow = Tag.of("df")
    // Tag.of(dataFlow, "entry") makes a child of df that equals Tag.of("df", "entry"), as the next
    // check shows.
    main.tag(Tag.of(dataFlow, "entry"))
    field.tag(dataFlow)
    assertTrue(main.hasTag(Tag.of("df", "entry")))
    // field carries only the parent df, and a parent does not count as its child.
    assertFalse(field.hasTag(Tag.of(dataFlow, "entry")))

    // the data-flow view keeps what is tagged "df" or below it, and its edges between kept nodes
    graph.edgeSet().forEach { (it as TaggableEdge).tag(dataFlow) }
    // This untagged node is what the filter must drop.
    graph.addNode(Method("plain"))
    // "df:*" keeps main (df:entry) and field (df); the only edge left is Reads, as Calls went with
    // run.
    val flow = graph.transform(EntityFilterGraphTransform(TagPrefixPredicate("df:*")))
    // The schema is set on the result explicitly and then read back equal to the source's.
    flow.setSchema(graph.getSchema())
    assertEquals(setOf(main, field), flow.nodeSet())
    assertEquals(1, flow.edgeCount)
    assertEquals(graph.getSchema(), flow.getSchema())
  }
}
