/*
 * Derives a graph from the Bones graph that keeps only entities passing the "df:*" tag-prefix
 * filter, then gives the result the source graph's schema.
 */
package com.telralix.cat.bomxray.bone

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.schema.getSchema
import com.telralix.cat.bomxray.graph.schema.setSchema
import com.telralix.cat.bomxray.graph.transform.EntityFilterGraphTransform
import com.telralix.cat.bomxray.graph.transform.TagPrefixPredicate
import com.telralix.cat.bomxray.graph.transform.transform

fun Bones.dataFlow(): Graph<NodeEntity, EdgeEntity> {
    // The result is built only from this.graph, filtered through EntityFilterGraphTransform with a
    // TagPrefixPredicate.
    val graph = this.graph.transform(
            EntityFilterGraphTransform(TagPrefixPredicate("df:*"))
    )
    // The filtered graph keeps the schema of the source graph
    graph.setSchema(this.graph.getSchema())

    return graph
}
