/*
 * Graph node labelled Method for one method of a class. Equality adds the descriptor to the
 * inherited declaring class and name, and the lazily supplied body stays out of JSON.
 */
package com.telralix.cat.bomxray.skeleton;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.telralix.cat.bomxray.graph.schema.Node;

import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true, onlyExplicitlyIncluded=true)
@Node(labels="Method")
public class SkeletonMethod
    extends SkeletonMember<MethodName>
{
  public static final String LABEL = "Method";

  @EqualsAndHashCode.Include
  private MethodDescriptor descriptor;

  @Nullable
  private GenericSignature genericSignature;

  @Nullable
  private Set<ClassName> exceptions;

  /**
   * Supplier of the {@link MethodBody}.
   */
  @JsonIgnore
  @Nullable
  private Supplier<MethodBody> body;

  @JsonIgnore
  public MethodSignature getSignature() {
    // Builds a new signature on each call from the declaring class's name, this method's name, the
    // descriptor and the qualifiers, so the declaring class must already be set.
    return new MethodSignature(getDeclaringClass().getName(), getName(), descriptor, getQualifiers());
  }

  @JsonIgnore
  public MethodSignature getSignatureWithoutQualifiers() {
    // Same as getSignature but with empty qualifiers passed in, so the method's own qualifiers
    // play no part.
    return new MethodSignature(getDeclaringClass().getName(), getName(), descriptor, Qualifiers.empty());
  }

  @Override
  @Nonnull
  public String toString() {
    // A null exceptions set leaves out the throws clause, but an empty set still prints " throws
    // []".
    if (exceptions != null) {
      return String.format("%s %s.%s %s throws %s", getQualifiers(), getDeclaringClass().getName().getName(), getName().getName(), descriptor, exceptions);
    }
    else {
      return String.format("%s %s.%s %s", getQualifiers(), getDeclaringClass().getName().getName(), getName().getName(), descriptor);
    }
  }
}
