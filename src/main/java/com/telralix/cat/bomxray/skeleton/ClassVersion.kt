/*
 * Serializable value pairing a platform string with a discriminator string; equality compares
 * both.
 */
package com.telralix.cat.bomxray.skeleton

import java.io.Serializable

public data class ClassVersion(
  public val platform: String,
  public val discriminator: String,
) : Serializable
