/*
 * Immutable id-and-name pair set once in the constructor. Neither value is checked, so a getter
 * may return null.
 */
package com.telralix.nexus.api.iq;

/**
 * An organization that applications belong to.
 */
public class OrganizationSummary
{
  private final String id;

  private final String name;

  public OrganizationSummary(final String id, final String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
