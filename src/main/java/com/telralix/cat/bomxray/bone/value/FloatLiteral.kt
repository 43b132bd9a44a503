/*
 * Literal wrapping a Float. Boxed equals makes 0.0f and -0.0f unequal.
 */
package com.telralix.cat.bomxray.bone.value

class FloatLiteral(value: Float) : Literal<Float>(value)
