/*
 * Common Type subtype of AnyType, NothingType, NullType and ThrowableType.
 */
package com.telralix.cat.bomxray.skeleton.type

interface SpecialType : Type
