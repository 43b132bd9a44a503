/*
 * Writes a ClassName as a plain JSON string holding its name, through SimpleStringSerializer.
 */
package com.telralix.cat.bomxray.skeleton.jackson

import com.telralix.cat.bomxray.jackson.SimpleStringSerializer
import com.telralix.cat.bomxray.skeleton.ClassName

class ClassNameSerializer : SimpleStringSerializer<ClassName>(ClassName::class.java) {
    /**
     * Writes the dotted name, which ClassNameDeserializer reads back through the ClassNameFactory.
     */
    override fun stringOf(value: ClassName): String {
        return value.name
    }
}
