/*
 * Serializable value naming a kind of class by one string.
 */
package com.telralix.cat.bomxray.skeleton

import java.io.Serializable

public data class ClassKind(
  public val name: String,
) : Serializable
