package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a `string` value.
 */
interface StringType : Type
