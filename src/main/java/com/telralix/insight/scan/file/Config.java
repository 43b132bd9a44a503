/*
 * Reads file and directory scan settings from a ScanConfiguration once, in the constructor, and
 * exposes them as final fields. Each setting falls back to a default when its key is absent, and
 * the two depth limits are clamped to zero or above. Path filters are built into Selector objects,
 * and the set of hash types is derived from three flags, so callers read hashTypes instead of
 * combining the flags themselves.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.archive.CompoundSelector;
import com.telralix.insight.scan.archive.PathSelector;
import com.telralix.insight.scan.archive.RegexSelector;
import com.telralix.insight.scan.archive.Selector;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.model.ScanConfiguration;

import java.util.EnumSet;
import java.util.Set;

/**
 * File/directory scanning module: configuration settings.
 */
public class Config
{
  public final int maxDepth;

  public final int maxSymlinkDepth;
  
  public final boolean nameHashes;

  public final boolean resourceDetails;

  public final boolean pomProperties;

  public final boolean fileSizes;

  /**
   * When false, hashTypes stays empty whatever hashJavaTypes and hashJavaTypeMembers say.
   */
  public final boolean hashFiles;
  
  public final boolean anonymizeArtifactIds;
  
  public final boolean bowerScanningEnabled;
  
  public final boolean includeSha256;

  public final boolean excludeMavenDependencyManagement;

  public final Selector dirSelector;

  public final Selector fileSelector;

  public final Set<HashType> hashTypes;
  
  public final Selector hiddenResourceNamePathSelector;
  
  public final Selector hiddenArchiveNamesPathSelector;
  
  /**
   * Reused inside hiddenResourceNamePathSelector when resourceNames is enabled.
   */
  public final Selector proprietaryRegexSelector;
  
  public Config(final ScanConfiguration configuration) {
    // Math.max turns any negative setting into 0, e.g. -3 becomes 0; the Integer.MAX_VALUE default
    // leaves depth effectively unbounded, while maxSymlinkDepth defaults to 5.
    maxDepth = Math.max(0, configuration.getInteger(Integer.MAX_VALUE, "maxDepth"));

    maxSymlinkDepth = Math.max(0, configuration.getInteger(5, "maxSymlinkDepth"));

    resourceDetails = configuration.getBoolean(true, "resourceDetails");

    pomProperties = configuration.getBoolean(true, "pomProperties");

    fileSizes = configuration.getBoolean(true, "fileSizes");

    hashFiles = configuration.getBoolean(true, "hashFiles");

    anonymizeArtifactIds = configuration.getBoolean(true, "anonymizeArtifactIds");

    dirSelector = new PathSelector(configuration.getString("", "dirIncludes"),
        configuration.getString("**/.*", "dirExcludes"));

    fileSelector = new PathSelector(configuration.getString("", "fileIncludes"),
        configuration.getString("", "fileExcludes"));

    // Must be assigned before the resourceNames branch below reads it, since Java rejects reading
    // a blank final field before assignment.
    proprietaryRegexSelector = RegexSelector.forProprietaryRegexes(configuration.getString("", "proprietaryRegexes"));

    bowerScanningEnabled = configuration.getBoolean(false, "bowerScanningEnabled");

    includeSha256 = configuration.getBoolean(false, "includeSha256");
    
    excludeMavenDependencyManagement = configuration.getBoolean(false, "excludeMavenDependencyManagement");
    
    // With archiveNames on, the selector has no patterns; with it off, it gets the pattern **
    // labelled all, the same form used when resourceNames is off.
    if (configuration.getBoolean(true, "archiveNames")) {
      hiddenArchiveNamesPathSelector = new PathSelector("", "", "archiveNames");
    }
    else {
      hiddenArchiveNamesPathSelector = new PathSelector("", "**", "all");
    }
    
    if (configuration.getBoolean(true, "resourceNames")) {
      // Enabled resource names combine the proprietary package selector and the proprietary regex
      // selector under one CompoundSelector.
      hiddenResourceNamePathSelector = new CompoundSelector("proprietaryPackages",
          PathSelector.forProprietaryPackages(configuration.getString("", "proprietaryPackages")),
          proprietaryRegexSelector
      );
    }
    else {
      hiddenResourceNamePathSelector = new PathSelector("", "**", "all");
    }
    
    nameHashes = configuration.getBoolean(true, "nameHashes");
    
    // CONTENT is added whenever hashFiles is true, hashJavaTypes adds four more types and
    // hashJavaTypeMembers eight more, e.g. hashFiles and hashJavaTypes on with members off gives
    // five types, while hashFiles off gives an empty set.
    hashTypes = EnumSet.noneOf(HashType.class);
    boolean hashJavaTypes = configuration.getBoolean(false, "hashJavaTypes");
    boolean hashJavaTypeMembers = configuration.getBoolean(false, "hashJavaTypeMembers");
    if (hashFiles) {
      hashTypes.add(HashType.CONTENT);
      if (hashJavaTypes) {
        hashTypes.add(HashType.BYTECODE);
        hashTypes.add(HashType.SIGNATURE);
        hashTypes.add(HashType.NOPKG_BYTECODE);
        hashTypes.add(HashType.NOPKG_SIGNATURE);
      }
      if (hashJavaTypeMembers) {
        hashTypes.add(HashType.TYPE);
        hashTypes.add(HashType.FIELD);
        hashTypes.add(HashType.METHOD);
        hashTypes.add(HashType.METHOD_SIGNATURE);
        hashTypes.add(HashType.NOPKG_TYPE);
        hashTypes.add(HashType.NOPKG_FIELD);
        hashTypes.add(HashType.NOPKG_METHOD);
        hashTypes.add(HashType.NOPKG_METHOD_SIGNATURE);
      }
    }
  }
}
