/*
 * Graph node labelled Field for one field of a class. Equality combines the inherited declaring
 * class and name with the field descriptor.
 */
package com.telralix.cat.bomxray.skeleton;

import com.telralix.cat.bomxray.graph.schema.Node;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true, onlyExplicitlyIncluded=true)
@Node(labels="Field")
public class SkeletonField
    extends SkeletonMember<FieldName>
{
  public static final String LABEL = "Field";

  @EqualsAndHashCode.Include
  private FieldDescriptor descriptor;

  @Nullable
  private GenericSignature genericSignature;

  @Override
  @Nonnull
  public String toString() {
    // This reads the declaring class's name, so the declaring class must be set before it is
    // called.
    return String.format("%s %s.%s: %s", getQualifiers(), getDeclaringClass().getName(), getName(), descriptor);
  }
}
