package com.telralix.cat.bomxray.skeleton

import java.io.Serializable

/**
 * Bare member name; overloads share it and differ only by descriptor.
 */
interface MemberName : Serializable {
    val name: String
}
