package com.telralix.cat.bomxray.skeleton

/**
 * Descriptor of a generic signature.
 */
public data class GenericSignature(public val descriptor: String)
