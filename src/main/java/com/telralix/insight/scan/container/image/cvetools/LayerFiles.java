/*
 * Holds what was gathered from one extracted image layer: its uncompressed size, package-database
 * file contents keyed by layer-relative path, and application packages grouped as Apps.getPkgs
 * returns them.
 */
package com.telralix.insight.scan.container.image.cvetools;

import com.telralix.insight.scan.container.image.vendor.originator.share.scan.AppPackage;

import java.util.List;
import java.util.Map;

public class LayerFiles
{
  private long size;

  /**
   * Values may be filtered rather than raw, as for dpkg status and apk database files.
   */
  private Map<String, byte[]> pkgs;

  private Map<String, List<AppPackage>> apps;

  public LayerFiles(final long size, final Map<String, byte[]> pkgs, final Map<String, List<AppPackage>> apps)
  {
    this.size = size;
    this.pkgs = pkgs;
    this.apps = apps;
  }

  public long getSize()
  {
    return size;
  }

  public void setSize(long size)
  {
    this.size = size;
  }

  public Map<String, byte[]> getPkgs()
  {
    return pkgs;
  }

  public void setPkgs(Map<String, byte[]> pkgs)
  {
    this.pkgs = pkgs;
  }

  public Map<String, List<AppPackage>> getApps()
  {
    return apps;
  }

  public void setApps(Map<String, List<AppPackage>> apps)
  {
    this.apps = apps;
  }
}
