/*
 * Wraps a Long as a literal whose equality and text come from that value.
 */
package com.telralix.cat.bomxray.java.type

class LongLiteral(value: Long): Literal<Long>(value)
