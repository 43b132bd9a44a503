/*
 * Spring component that adds the skeleton's ClassKind, ClassName and Qualifiers serializers, plus
 * the ClassKind deserializer, to a Jackson module.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.fasterxml.jackson.databind.Module
import com.telralix.cat.bomxray.jackson.JacksonModule
import com.telralix.cat.bomxray.skeleton.ClassKind
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.Qualifiers
import org.springframework.stereotype.Component

@Component
class SkeletonJacksonModule : JacksonModule() {
    override fun setupModule(context: Module.SetupContext) {
        addSerializer(ClassKind::class.java, ClassKindSerializer())
        addDeserializer(ClassKind::class.java, ClassKindDeserializer())
        addSerializer(ClassName::class.java, ClassNameSerializer())

        addSerializer(Qualifiers::class.java, QualifiersSerializer())

        // The add calls come first, so the module already holds them when super.setupModule runs.
        super.setupModule(context)
    }
}
