/*
 * Wraps an Int constant by passing it to the Literal constructor.
 */
package com.telralix.cat.bomxray.java.type

class IntLiteral(
        value: Int
) : Literal<Int>(value)
