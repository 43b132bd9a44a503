/*
 * Models a Java array type as an element type plus a dimension count, and derives its name and
 * descriptor from the element's. Callers can peel off one dimension at a time through reducedType.
 */
package com.telralix.cat.bomxray.skeleton.type.java

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.ArrayType
import com.telralix.cat.bomxray.skeleton.type.ReferenceType
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.TypeSupport

/**
 * Java array.
 */
@Node(labels = ["Type"])
@JsonIgnoreProperties("name", "descriptor")
class JavaArrayType(
    override val elementType: Type,
    override val dimensions: Int
) : TypeSupport(
    name = nameOf(elementType, dimensions),
    descriptor = descriptorOf(elementType, dimensions)
), JavaType, ArrayType, ReferenceType {
    /**
     * A count below one is rejected, so every instance has at least one dimension.
     */
    init {
        require(dimensions > 0)
    }

    /**
     * Strips one dimension on each access. For example, int[][] yields a new int[] instance, and
     * int[] yields the element type itself.
     */
    @get:JsonIgnore
    override val reducedType: Type
        get() = when {
            dimensions > 1 -> JavaArrayType(elementType, dimensions - 1)
            else -> elementType
        }

    companion object {
        const val NAME_SUFFIX = "[]"
        const val DESCRIPTOR_PREFIX = "["

        private fun nameOf(
            elementType: Type,
            dimensions: Int
        ) = elementType.name + NAME_SUFFIX.repeat(dimensions)

        private fun descriptorOf(
            elementType: Type,
            dimensions: Int
        ) = DESCRIPTOR_PREFIX.repeat(dimensions) + elementType.descriptor

        /**
         * Counts nesting by walking component types, so int[][].class gives 2. The do-while counts
         * at least one level.
         */
        internal fun dimensionsOf(klass: Class<*>): Int {
            require(klass.isArray)
            var dim = 0
            var ct = klass
            do {
                dim++
                ct = ct.componentType
            } while (ct.isArray)
            return dim
        }
    }
}
