/*
 * Writes a ClassKind as its name string, the text ClassKindDeserializer later passes to
 * ClassKinds.of.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.telralix.cat.bomxray.jackson.SimpleStringSerializer
import com.telralix.cat.bomxray.skeleton.ClassKind

class ClassKindSerializer : SimpleStringSerializer<ClassKind>(ClassKind::class.java) {
    override fun stringOf(value: ClassKind): String {
        return value.name
    }
}
