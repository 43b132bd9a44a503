package com.telralix.insight.scan.model;

/**
 * A project folder of a scan.
 */
public class ProjectScanItem
    extends DirectoryScanItem
{
}
