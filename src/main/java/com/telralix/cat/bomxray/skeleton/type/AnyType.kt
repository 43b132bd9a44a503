package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks something as the [Any] under all circumstances.
 */
interface AnyType : SpecialType
