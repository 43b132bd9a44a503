/*
 * Wraps a Boolean constant by passing it to the Literal constructor.
 */
package com.telralix.cat.bomxray.java.type

class BooleanLiteral(
        value: Boolean
) : Literal<Boolean>(value)
