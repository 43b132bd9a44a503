package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a binary value of a specific `size`.
 */
interface BinaryType : TypeHasSize
