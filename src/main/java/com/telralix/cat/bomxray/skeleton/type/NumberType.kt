package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a number value of a specific `size`.
 */
interface NumberType : TypeHasSize
