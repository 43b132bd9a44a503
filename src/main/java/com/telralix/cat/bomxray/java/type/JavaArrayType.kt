/*
 * Models a Java array type as an innermost element type plus a dimension count. Its name and
 * descriptor are both derived from those two values through the companion helpers. For element
 * type T with 2 dimensions, the name is T[][] and the descriptor is [[ followed by T's descriptor.
 */
package com.telralix.cat.bomxray.java.type

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.type.ArrayType
import com.telralix.cat.bomxray.skeleton.type.ReferenceType
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.TypeSupport

@Node(labels = ["Type"])
@JsonIgnoreProperties("name", "descriptor")
class JavaArrayType(
        override val elementType: JavaType,
        override val dimensions: Int
) : TypeSupport(nameOf(elementType, dimensions)),
        JavaType,
        ArrayType,
        ReferenceType {

    init {
        // Zero or negative dimensions are rejected, so a value of this class always has at least
        // one array level.
        require(dimensions > 0)
    }

    /**
     * Strips one array level: a 3-dimension array reduces to a 2-dimension array of the same
     * element, and a 1-dimension array reduces to the element type itself.
     */
    @get:JsonIgnore
    override val reducedType: Type
        get() = if (dimensions > 1) JavaArrayType(elementType, dimensions - 1) else elementType

    companion object {
        const val NAME_SUFFIX = "[]"
        const val DESCRIPTOR_PREFIX = "["

        /**
         * Sits in the companion because the superclass name must be computed from constructor
         * arguments before the instance exists.
         */
        private fun nameOf(elementType: Type, dimensions: Int): String {
            return elementType.name + NAME_SUFFIX.repeat(dimensions)
        }

        private fun descriptorOf(elementType: JavaType, dimensions: Int): String {
            return DESCRIPTOR_PREFIX.repeat(dimensions) + elementType.descriptor
        }

        /**
         * Counts nested component types: for the class of int[][], the loop runs twice and returns
         * 2; a non-array class fails the require.
         */
        internal fun dimensionsOf(klass: Class<*>): Int {
            require(klass.isArray)
            var dim = 0
            var current = klass
            do {
                dim++
                current = current.componentType
            } while (current.isArray)
            return dim
        }
    }

    /**
     * Computed once at construction and stored, unlike the name, which the superclass holds.
     */
    override val descriptor: String = descriptorOf(elementType, dimensions)
}
