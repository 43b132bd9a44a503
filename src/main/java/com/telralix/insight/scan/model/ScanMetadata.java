/*
 * Commit hash and branch of the scanned sources; fields only, with no accessors.
 */
package com.telralix.insight.scan.model;

/**
 * Source-control state of the scanned sources.
 */
public class ScanMetadata
{
  private String commitHash;

  private String branchName;
}
