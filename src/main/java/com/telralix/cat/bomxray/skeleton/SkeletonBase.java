/*
 * Shared base for skeleton graph nodes: an annotation set that starts as an immutable empty set,
 * so replace it rather than add to it, plus phantom and synthetic flags that default to false and
 * stay out of JSON.
 */
package com.telralix.cat.bomxray.skeleton;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode;

import java.util.Collections;
import java.util.Set;

public abstract class SkeletonBase
    extends SkeletonNode
{
  public Set<SkeletonAnnotation> annotations = Collections.emptySet();

  @JsonIgnore
  public boolean isPhantom() {
    return false;
  }

  @JsonIgnore
  public boolean isSynthetic() {
    return false;
  }
}
