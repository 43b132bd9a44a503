package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a [Throwable] [Type].
 *
 * Usually a [ClassType] inheriting an [Exception] subclass or an [Error] subclass.
 */
interface ThrowableType : SpecialType
