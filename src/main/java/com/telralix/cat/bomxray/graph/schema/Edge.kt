package com.telralix.cat.bomxray.graph.schema

/**
 * Labels of an edge class; the first names the edge in exports.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Edge(vararg val labels: String)
