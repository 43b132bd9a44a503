package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing an integral value of a specific `size`.
 */
interface IntegralType : NumberType
