package com.telralix.cat.bomxray.graph.schema

/**
 * Labels of a node class; the first names the node in exports.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Node(vararg val labels: String)
