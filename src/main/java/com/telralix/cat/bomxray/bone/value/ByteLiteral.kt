/*
 * Literal wrapping a Byte. An IntLiteral of equal number is not equal to it.
 */
package com.telralix.cat.bomxray.bone.value

class ByteLiteral(value: Byte) : Literal<Byte>(value)
