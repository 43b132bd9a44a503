package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a `class` [Type] with zero or more inheritance, or `interfaces`.
 */
interface ClassType : Type
