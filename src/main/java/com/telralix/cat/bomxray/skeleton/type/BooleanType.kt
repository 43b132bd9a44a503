package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a boolean value of a specific `size`.
 */
interface BooleanType : TypeHasSize
