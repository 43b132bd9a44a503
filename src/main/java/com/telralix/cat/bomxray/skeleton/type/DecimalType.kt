package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a decimal value of a specific `size`.
 */
interface DecimalType : NumberType
