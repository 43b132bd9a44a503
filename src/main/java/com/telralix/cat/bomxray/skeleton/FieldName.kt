/*
 * Wraps a field's name string as a MemberName, with equality by content.
 */
package com.telralix.cat.bomxray.skeleton

public data class FieldName(public override val name: String) : MemberName
