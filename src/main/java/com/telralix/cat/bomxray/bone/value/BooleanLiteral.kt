/*
 * Literal wrapping a Boolean, equal only to another BooleanLiteral.
 */
package com.telralix.cat.bomxray.bone.value

class BooleanLiteral(value: Boolean) : Literal<Boolean>(value)
