/*
 * SONATYPE is the only constant, so every client scan is of that kind.
 */
package com.telralix.insight.scan.model;

/**
 * The kind of client scan sent for evaluation.
 */
public enum ClientScanType
{
  SONATYPE
}
