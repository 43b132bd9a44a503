package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks something as the [Nothing] under all circumstances.
 */
interface NothingType : SpecialType
