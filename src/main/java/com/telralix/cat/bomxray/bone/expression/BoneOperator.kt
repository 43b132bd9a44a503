/*
 * A named operator. As a data class it is equal by name, so an operator read back by name equals
 * the constant.
 */
package com.telralix.cat.bomxray.bone.expression

import java.io.Serializable

/**
 * The operation of an expression, known by its [name].
 */
data class BoneOperator(val name: String) : Serializable {
    override fun toString() = name
}
