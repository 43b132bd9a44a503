/*
 * Turns JSON text back into an operator by handing the string to a supplied factory, so the
 * name-to-operator mapping lives with the caller.
 */
package com.telralix.cat.bomxray.bone.jackson

import com.telralix.cat.bomxray.bone.expression.BoneOperator
import com.telralix.cat.bomxray.jackson.SimpleStringDeserializer
import java.util.function.Function

/**
 * Reads an operator from the name that [BoneOperatorSerializer] writes.
 */
class BoneOperatorDeserializer(private val factory: Function<String, BoneOperator>) :
    SimpleStringDeserializer<BoneOperator>(BoneOperator::class.java) {
    /**
     * What the factory does with an unknown name decides the outcome here.
     */
    override fun valueOf(text: String): BoneOperator = factory.apply(text)
}
