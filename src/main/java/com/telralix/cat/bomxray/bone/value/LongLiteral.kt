/*
 * Literal wrapping a Long. toString prints the number without an L suffix.
 */
package com.telralix.cat.bomxray.bone.value

class LongLiteral(value: Long) : Literal<Long>(value)
