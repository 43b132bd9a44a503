package com.telralix.cat.bomxray.graph.tag

import com.telralix.cat.bomxray.graph.schema.EntityAttribute

/**
 * An [EntityAttribute] used to hold [Tag] instances.
 */
class TagsAttribute : LinkedHashSet<Tag>(), EntityAttribute
