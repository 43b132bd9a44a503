package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks something as the `unit` (no value, as `void`) under all circumstances.
 */
interface UnitType : SpecialType
