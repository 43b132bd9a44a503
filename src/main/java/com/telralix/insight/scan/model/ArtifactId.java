/*
 * Pairs a kind with an id; it has fields only and no accessors.
 */
package com.telralix.insight.scan.model;

/**
 * An artifact identifier of the given kind.
 */
public class ArtifactId
{
  private String kind;

  private String id;
}
