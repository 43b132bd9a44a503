/*
 * Literal wrapping a Char, compared and hashed by its value.
 */
package com.telralix.cat.bomxray.bone.value

class CharLiteral(value: Char) : Literal<Char>(value)
