/*
 * Literal wrapping an Int, equal only to an IntLiteral of the same value.
 */
package com.telralix.cat.bomxray.bone.value

class IntLiteral(value: Int) : Literal<Int>(value)
