package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing an `enum` value.
 */
interface EnumType : Type
