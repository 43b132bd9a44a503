@file:JvmName("TagFunctions")

package com.telralix.cat.bomxray.graph.tag

/**
 * Plain-function form of [Taggable.tag], in its own file because it has the extension's JVM signature.
 */
fun tag(taggable: Taggable, tag: Tag, vararg tags: Tag): Taggable = taggable.tag(tag, *tags)
