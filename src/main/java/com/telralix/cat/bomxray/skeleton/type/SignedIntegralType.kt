package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing an signed integral value of a specific `size`.
 */
interface SignedIntegralType : IntegralType
