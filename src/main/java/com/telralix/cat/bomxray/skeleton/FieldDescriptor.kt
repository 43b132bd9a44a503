package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * Wrapper for the [Type] of a field.
 */
public data class FieldDescriptor(public val type: Type) : MemberDescriptor
