/*
 * Graph node labelled File that adds no state, so with callSuper false every instance compares
 * equal.
 */
package com.telralix.cat.bomxray.skeleton;

import com.telralix.cat.bomxray.graph.schema.Node;

import javax.annotation.Nonnull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
@Nonnull
@Node(labels = "File")
public class SkeletonFile
    extends SkeletonBase
{
  public static final String LABEL = "File";
}
