package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a character value of a specific `size`.
 */
interface CharacterType : TypeHasSize
