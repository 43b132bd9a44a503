/*
 * Registers the custom Jackson deserializers that rebuild skeleton names and qualifiers from JSON.
 * The class, field and method name deserializers are wired to the same injected factories the ASM
 * side uses, so deserialized names come out of the same factories as parsed ones.
 */
package com.telralix.cat.bomxray.asm.jackson

import com.fasterxml.jackson.databind.Module
import com.telralix.cat.bomxray.asm.skeleton.FieldNameFactory
import com.telralix.cat.bomxray.asm.skeleton.MethodNameFactory
import com.telralix.cat.bomxray.jackson.JacksonModule
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.FieldName
import com.telralix.cat.bomxray.skeleton.MethodName
import com.telralix.cat.bomxray.skeleton.Qualifiers
import com.telralix.cat.bomxray.skeleton.jackson.ClassNameDeserializer
import com.telralix.cat.bomxray.skeleton.jackson.FieldNameDeserializer
import com.telralix.cat.bomxray.skeleton.jackson.MethodNameDeserializer
import com.telralix.cat.bomxray.skeleton.jackson.QualifiersDeserializer
import org.springframework.stereotype.Component

@Component
class AsmJacksonModule(
    private val classNameFactory: ClassNameFactory,
    private val fieldNameFactory: FieldNameFactory,
    private val methodNameFactory: MethodNameFactory
) : JacksonModule() {
    override fun setupModule(context: Module.SetupContext) {
        addDeserializer(ClassName::class.java, ClassNameDeserializer(classNameFactory))
        addDeserializer(FieldName::class.java, FieldNameDeserializer(fieldNameFactory))
        addDeserializer(MethodName::class.java, MethodNameDeserializer(methodNameFactory))
        // Qualifiers uses the deserializer's built-in DEFAULT_FACTORY rather than an injected
        // factory, so it needs no constructor parameter.
        addDeserializer(Qualifiers::class.java, QualifiersDeserializer(QualifiersDeserializer.DEFAULT_FACTORY))

        // All four deserializers are added before the base setupModule runs, so they are already
        // registered when it does its work with the context.
        super.setupModule(context)
    }
}
