/*
 * Wraps a Short as a literal whose equality and text come from that value.
 */
package com.telralix.cat.bomxray.java.type

class ShortLiteral(value: Short): Literal<Short>(value)
