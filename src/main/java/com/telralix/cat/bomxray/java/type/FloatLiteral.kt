/*
 * Wraps a Float constant by passing it to the Literal constructor.
 */
package com.telralix.cat.bomxray.java.type

class FloatLiteral(
        value: Float
) : Literal<Float>(value)
