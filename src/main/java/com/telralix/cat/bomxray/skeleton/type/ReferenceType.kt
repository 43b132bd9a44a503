package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a reference to another [Type].
 */
interface ReferenceType : Type
