package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks something as the [Null] under all circumstances.
 */
interface NullType : SpecialType
