/*
 * Graph-node form of a field, holding its owner, name, descriptor and qualifiers and tagged with
 * the FieldSignature label through the Node annotation.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode

@Node(labels = [FieldSignature.LABEL])
public data class FieldSignature(
  public val owner: ClassName,
  public val name: FieldName,
  public val descriptor: FieldDescriptor,
  public val qualifiers: Qualifiers,
) : SkeletonNode() {

  public companion object {
    /**
     * This constant supplies the node label in the annotation above, and annotation arguments must
     * be compile-time constants.
     */
    public const val LABEL: String = "FieldSignature"
  }
}
