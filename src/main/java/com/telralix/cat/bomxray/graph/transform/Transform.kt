package com.telralix.cat.bomxray.graph.transform

import com.telralix.cat.bomxray.graph.Graph
import java.util.function.Function

/**
 * Applies the [transform] to this graph.
 */
fun <N, E, R> Graph<N, E>.transform(transform: Function<in Graph<N, E>, out R>): R = transform.apply(this)
