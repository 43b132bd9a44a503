/*
 * Spring component Jackson module that makes deserialization build ClassName, FieldName and
 * MethodName through the injected factories, and Qualifiers through QualifiersDeserializer's
 * default factory.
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
    private val methodNameFactory: MethodNameFactory,
) : JacksonModule() {
    /**
     * Registers all four deserializers first and only then calls the base setupModule with the
     * context, so the context is set up after this module's deserializers exist.
     */
    override fun setupModule(context: Module.SetupContext) {
        addDeserializer(ClassName::class.java, ClassNameDeserializer(classNameFactory))
        addDeserializer(FieldName::class.java, FieldNameDeserializer(fieldNameFactory))
        addDeserializer(MethodName::class.java, MethodNameDeserializer(methodNameFactory))
        // Unlike the three name types, Qualifiers uses no injected factory.
        addDeserializer(Qualifiers::class.java, QualifiersDeserializer(QualifiersDeserializer.DEFAULT_FACTORY))
        super.setupModule(context)
    }
}
