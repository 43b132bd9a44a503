/*
 * Holds a repository's identity, format and proxy URL, with no accessors.
 */
package com.telralix.insight.scan.model;

/**
 * A repository of a repository manager.
 */
public class Repository
{
  private String manager;

  private String id;

  private String name;

  private String format;

  private String proxyUrl;
}
