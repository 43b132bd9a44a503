/*
 * Wraps a Type as a literal, comparing equal when the types are equal.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.skeleton.type.Type

class TypeLiteral(value: Type): Literal<Type>(value)
