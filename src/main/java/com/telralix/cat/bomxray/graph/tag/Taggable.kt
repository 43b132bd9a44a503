package com.telralix.cat.bomxray.graph.tag

/**
 * The [TagsAttribute] of this entity, created on first access.
 */
val Taggable.tags: TagsAttribute
    get() = attributes.getOrPut("tags") {
        TagsAttribute()
    } as TagsAttribute

/**
 * Add a [tag] to this entity.
 */
fun Taggable.tag(tag: Tag, vararg tags: Tag): Taggable {
    this.tags.add(tag)
    this.tags.addAll(tags)
    return this
}

/**
 * Remove a [tag] from this entity.
 */
fun Taggable.untag(tag: Tag, vararg tags: Tag): Taggable {
    this.tags.remove(tag)
    tags.forEach { this.tags.remove(it) }
    return this
}

/**
 * Test if a [tag] is present on this entity.
 */
fun Taggable.hasTag(tag: Tag, vararg tags: Tag): Boolean =
    tag in this.tags || tags.any { it in this.tags }

fun Taggable.getTagOrNull(tag: Tag): Tag? =
    this.tags.firstOrNull {it == tag}

fun Taggable.getTag(tag: Tag): Tag =
    this.tags.first {it == tag}


/**
 * Test if a [tag]'s name matches a [Tag] on this entity exactly, or one that starts with [tag].
 */
fun Taggable.matchesTag(tag: Tag): Boolean =
    this.tags.any { it.name.startsWith(tag.name) }
