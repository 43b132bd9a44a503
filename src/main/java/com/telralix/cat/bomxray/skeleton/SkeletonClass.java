/*
 * Describes one class as a graph node labelled Class. It holds the class's qualifiers, kind, name
 * and version, its supertypes and interfaces, and the fields and methods that belong to it.
 */
package com.telralix.cat.bomxray.skeleton;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.telralix.cat.bomxray.graph.schema.Node;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=false, onlyExplicitlyIncluded=true)
@Nonnull
@Node(labels="Class")
public class SkeletonClass
    extends SkeletonBase
{
  public static final String LABEL = "Class";

  private ClassVersion version;

  private ClassKind kind;

  /**
   * Only qualifiers and name take part in equality and hash code, and inherited state is excluded.
   * Two instances that differ in kind, supertypes or members therefore compare equal.
   */
  @EqualsAndHashCode.Include
  private Qualifiers qualifiers = Qualifiers.empty();

  @EqualsAndHashCode.Include
  private ClassName name;

  @Nullable
  private GenericSignature genericSignature;

  private Set<ClassName> supers = Collections.emptySet();

  private Set<ClassName> interfaces = Collections.emptySet();

  /**
   * This is the forward side of each member's declaringClass back reference, so Jackson writes
   * members here and skips the parent link inside them.
   */
  @JsonManagedReference
  private Set<SkeletonField> fields = Collections.emptySet();

  @JsonManagedReference
  private Set<SkeletonMethod> methods = Collections.emptySet();

  //
  // Attributes
  //

  @Nullable
  private ClassName outerClass;

  @Nullable
  private String sourceFilename;

  //
  // Utilities
  //

  @Override
  @Nonnull
  public String toString() {
    StringBuilder buff = new StringBuilder();
    // The result is qualifiers, kind and name joined by spaces, with " extends [..]" and "
    // implements [..]" appended only when those sets are non-empty.
    buff.append(String.format("%s %s %s", qualifiers, kind, name));
    if (!supers.isEmpty()) {
      buff.append(" extends ").append(supers);
    }
    if (!interfaces.isEmpty()) {
      buff.append(" implements ").append(interfaces);
    }
    return buff.toString();
  }
}
