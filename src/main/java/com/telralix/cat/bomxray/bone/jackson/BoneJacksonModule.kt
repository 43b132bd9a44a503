/*
 * Registers a Spring-managed Jackson module that writes BoneOperator values with
 * BoneOperatorSerializer and reads them back through a deserializer built from
 * BoneOperators.asFactory().
 */
package com.telralix.cat.bomxray.bone.jackson

import com.fasterxml.jackson.databind.Module
import com.telralix.cat.bomxray.bone.expression.BoneOperator
import com.telralix.cat.bomxray.bone.expression.BoneOperators
import com.telralix.cat.bomxray.jackson.JacksonModule
import org.springframework.stereotype.Component

@Component
class BoneJacksonModule : JacksonModule() {
    override fun setupModule(context: Module.SetupContext) {
        addSerializer(BoneOperator::class.java, BoneOperatorSerializer())
        addDeserializer(BoneOperator::class.java, BoneOperatorDeserializer(BoneOperators.asFactory()))
        // Delegates to the parent setup after both handlers have been added.
        super.setupModule(context)
    }
}
