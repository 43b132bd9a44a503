/*
 * Literal wrapping a Double. Boxed equals is used, so NaN equals NaN.
 */
package com.telralix.cat.bomxray.bone.value

class DoubleLiteral(value: Double) : Literal<Double>(value)
