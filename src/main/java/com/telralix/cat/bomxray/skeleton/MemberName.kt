package com.telralix.cat.bomxray.skeleton

import com.fasterxml.jackson.annotation.JsonValue
import java.io.Serializable

/**
 * Bare member name; overloads share it and differ only by descriptor.
 */
interface MemberName : Serializable {
    /**
     * Written to JSON as the bare string, the form the name deserializers read.
     */
    @get:JsonValue
    val name: String
}
