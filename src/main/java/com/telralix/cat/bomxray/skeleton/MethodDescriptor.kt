/*
 * Method parameter types, defaulting to none, plus a required return type.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.skeleton.type.Type

data class MethodDescriptor(
    val parameters: List<Type> = emptyList(),
    val returns: Type
) : MemberDescriptor
