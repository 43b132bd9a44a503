/*
 * Reads a JSON string into a ClassKind by passing the text to ClassKinds.of; the reading itself
 * belongs to SimpleStringDeserializer.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.telralix.cat.bomxray.jackson.SimpleStringDeserializer
import com.telralix.cat.bomxray.skeleton.ClassKind
import com.telralix.cat.bomxray.skeleton.ClassKinds

class ClassKindDeserializer : SimpleStringDeserializer<ClassKind>(ClassKind::class.java) {
    /**
     * Unknown or odd text behaves however ClassKinds.of handles it.
     */
    override fun valueOf(text: String): ClassKind {
        return ClassKinds.of(text)
    }
}
