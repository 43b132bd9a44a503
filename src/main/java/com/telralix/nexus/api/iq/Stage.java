/*
 * Immutable id-and-name pair. Main hands its stage argument to the evaluation as the stage id.
 */
package com.telralix.nexus.api.iq;

/**
 * A stage an application is evaluated for.
 */
public class Stage
{
  private final String id;

  private final String name;

  public Stage(final String id, final String name) {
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
