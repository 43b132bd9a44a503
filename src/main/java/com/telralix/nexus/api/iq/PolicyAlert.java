/*
 * Immutable, serializable alert. Main prints its policy name, threat level and package URL, then
 * each reachable method on its own line.
 */
package com.telralix.nexus.api.iq;

import java.io.Serializable;
import java.util.List;

/**
 * A policy that a component violates, with its threat level and the vulnerable methods of the
 * component that the call-flow analysis found reachable.
 */
public class PolicyAlert
    implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String packageUrl;

  private final String policyName;

  private final int threatLevel;

  /**
   * Stored as given, without a copy. The alert serializes only if this list does.
   */
  private final List<String> reachableMethods;

  public PolicyAlert(final String packageUrl, final String policyName, final int threatLevel,
                     final List<String> reachableMethods)
  {
    this.packageUrl = packageUrl;
    this.policyName = policyName;
    this.threatLevel = threatLevel;
    this.reachableMethods = reachableMethods;
  }

  public String getPackageUrl() {
    return packageUrl;
  }

  public String getPolicyName() {
    return policyName;
  }

  public int getThreatLevel() {
    return threatLevel;
  }

  public List<String> getReachableMethods() {
    return reachableMethods;
  }
}
