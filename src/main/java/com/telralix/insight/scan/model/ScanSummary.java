/*
 * IP addresses of the host; a single field with no accessors.
 */
package com.telralix.insight.scan.model;

import java.util.List;

/**
 * Summary of the host a scan ran on.
 */
public class ScanSummary
{
  private List<String> ipAddresses;
}
