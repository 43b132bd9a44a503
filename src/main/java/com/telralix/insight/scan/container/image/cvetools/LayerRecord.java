/*
 * Holds the LayerFiles value given at construction; the field is final and has no setter.
 */
package com.telralix.insight.scan.container.image.cvetools;

/**
 * What was kept of one downloaded layer.
 */
public class LayerRecord
{
  private final LayerFiles modules;

  public LayerRecord(final LayerFiles modules)
  {
    this.modules = modules;
  }

  public LayerFiles getModules()
  {
    return modules;
  }
}
