/*
 * Graph node labelled Module that carries no state beyond the base class, so its generated
 * equality never distinguishes instances.
 */
package com.telralix.cat.bomxray.skeleton;

import com.telralix.cat.bomxray.graph.schema.Node;

import javax.annotation.Nonnull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
@Nonnull
@Node(labels = "Module")
public class SkeletonModule
    extends SkeletonBase
{
  public static final String LABEL = "Module";
}
