/*
 * Wraps a Byte constant by passing it to the Literal constructor.
 */
package com.telralix.cat.bomxray.java.type

class ByteLiteral(
        value: Byte
) : Literal<Byte>(value)
