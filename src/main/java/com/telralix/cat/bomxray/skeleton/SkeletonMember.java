/*
 * Generic base for class members, typed by the kind of name they carry. Equality uses the
 * declaring class and name, while qualifiers and base state are excluded.
 */
package com.telralix.cat.bomxray.skeleton;

import com.fasterxml.jackson.annotation.JsonBackReference;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
public abstract class SkeletonMember<N extends MemberName>
    extends SkeletonBase
{
  @JsonBackReference
  @EqualsAndHashCode.Include
  private SkeletonClass declaringClass;

  private Qualifiers qualifiers = Qualifiers.empty();

  @EqualsAndHashCode.Include
  private N name;
}
