/*
 * A recursive tree: each dependency lists the ones it brings and is flagged as direct or not.
 */
package com.telralix.insight.scan.model;

import java.util.List;

/**
 * A dependency of a scanned project, with the dependencies it brings.
 */
public class Dependency
{
  private String id;

  private boolean direct;

  private List<Dependency> dependencies;
}
