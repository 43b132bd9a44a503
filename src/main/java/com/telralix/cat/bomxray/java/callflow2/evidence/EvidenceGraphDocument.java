/*
 * Converts a Guava graph of method nodes to and from a Jackson-serializable form: create copies
 * the node set and turns each edge into an Endpoints pair, and applyTo replays those nodes and
 * then those edges into a mutable graph supplied by the caller. Each node gets a generated integer
 * id, and edges refer to nodes only by that id. Listing nodes before edges writes each full node
 * before any edge refers to its id.
 */
package com.telralix.cat.bomxray.java.callflow2.evidence;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIdentityReference;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.google.common.graph.EndpointPair;
import com.google.common.graph.Graph;
import com.google.common.graph.MutableGraph;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonPropertyOrder({ "version", "nodes", "edges" })
public class EvidenceGraphDocument {

    public static final String VERSION_1 = "1";
    public static final String DEFAULT_VERSION = VERSION_1;

    //
    // document format version. currently "1".
    //

    private String version = DEFAULT_VERSION;

    //
    // Nodes of the graph
    //

    private Set<Method> nodes;

    //
    // Edges of the graph
    //

    private List<Endpoints> edges;

    //
    // mutator
    //

    public MutableGraph<Method> applyTo(MutableGraph<Method> graph) {
        // Adding nodes first keeps nodes that have no edges; both nodes and edges must be non-null
        // here.
        nodes.forEach(graph::addNode);
        for (final Endpoints edge : edges) {
            graph.putEdge(edge.getNodeU(), edge.getNodeV());
        }
        return graph;
    }

    public static EvidenceGraphDocument create(Graph<Method> graph) {
        final EvidenceGraphDocument document = new EvidenceGraphDocument();
        document.setNodes(graph.nodes());
        document.setEdges(graph.edges().stream()
                .map(Endpoints::of)
                .collect(Collectors.toList())
        );
        return document;
    }

    //
    // helper classes
    //

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonPropertyOrder({ "signature" })
    @JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class)
    public static class Method {
        // Lombok equality on signature means two Method objects with the same signature are the
        // same graph node.
        private String signature;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonPropertyOrder({ "nodeU", "nodeV" })
    public static class Endpoints {
        // Serialized as the integer id given to this node in the nodes set, such as 1, not as a
        // nested object.
        @JsonIdentityReference(alwaysAsId = true)
        private Method nodeU;

        @JsonIdentityReference(alwaysAsId = true)
        private Method nodeV;

        // For an undirected graph, Guava decides which endpoint becomes nodeU, and the order
        // implies no direction.
        public static Endpoints of(EndpointPair<Method> endpoints) {
            return new Endpoints(endpoints.nodeU(), endpoints.nodeV());
        }
    }
}
