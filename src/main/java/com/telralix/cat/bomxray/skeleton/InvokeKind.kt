package com.telralix.cat.bomxray.skeleton

import java.io.Serializable

/**
 * Kind of an invoke instruction.
 */
public data class InvokeKind(public val name: String) : Serializable
