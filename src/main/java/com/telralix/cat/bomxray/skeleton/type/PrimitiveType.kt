package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a `primitive` value.
 */
interface PrimitiveType : Type
