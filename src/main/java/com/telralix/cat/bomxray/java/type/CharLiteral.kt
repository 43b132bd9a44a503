/*
 * Wraps a Char constant by passing it to the Literal constructor.
 */
package com.telralix.cat.bomxray.java.type

class CharLiteral(
        value: Char
) : Literal<Char>(value)
