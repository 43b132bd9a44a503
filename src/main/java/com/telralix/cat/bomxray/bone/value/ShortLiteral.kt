/*
 * Literal wrapping a Short, printed by the value's own toString.
 */
package com.telralix.cat.bomxray.bone.value

class ShortLiteral(value: Short) : Literal<Short>(value)
