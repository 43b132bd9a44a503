/*
 * Wraps a Double constant by passing it to the Literal constructor.
 */
package com.telralix.cat.bomxray.java.type

class DoubleLiteral(
        value: Double
) : Literal<Double>(value)
