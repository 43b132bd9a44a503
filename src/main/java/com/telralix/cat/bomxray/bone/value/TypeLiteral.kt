/*
 * Literal holding a Type, equal when the wrapped Types are equal.
 */
package com.telralix.cat.bomxray.bone.value

import com.telralix.cat.bomxray.skeleton.type.Type

class TypeLiteral(value: Type) : Literal<Type>(value)
