/*
 * Identifies a field by owner class, name, descriptor and qualifiers, and can convert itself into
 * the graph-node form FieldSignature.
 */
package com.telralix.cat.bomxray.skeleton

public data class FieldHandle(
  public override val qualifiers: Qualifiers,
  public override val owner: ClassName,
  public override val name: FieldName,
  public override val descriptor: FieldDescriptor
) : MemberHandle<FieldName, FieldDescriptor> {
  /**
   * Copies all four properties unchanged into a FieldSignature, which carries the node label.
   */
  public fun toSignature(): FieldSignature = FieldSignature(
    owner = owner,
    name = name,
    descriptor = descriptor,
    qualifiers = qualifiers
  )
}
