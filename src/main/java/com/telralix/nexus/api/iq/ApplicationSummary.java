/*
 * Immutable holder of three strings set once in the constructor. The internal id and the public id
 * are kept apart, and none of the three is checked for null.
 */
package com.telralix.nexus.api.iq;

/**
 * An application that can be evaluated: its internal id, public id and name.
 */
public class ApplicationSummary
{
  private final String id;

  private final String publicId;

  private final String name;

  public ApplicationSummary(final String id, final String publicId, final String name) {
    this.id = id;
    this.publicId = publicId;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getPublicId() {
    return publicId;
  }

  public String getName() {
    return name;
  }
}
