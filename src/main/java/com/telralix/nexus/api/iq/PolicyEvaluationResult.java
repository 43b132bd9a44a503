/*
 * Immutable, serializable set of ten evaluation values. The alert list is stored as given, not
 * copied, so later changes the caller makes show through.
 */
package com.telralix.nexus.api.iq;

import java.io.Serializable;
import java.util.List;

/**
 * Counts of components and policy violations by threat (critical, severe, moderate) and the alerts
 * of an application's policy evaluation.
 */
public class PolicyEvaluationResult
    implements Serializable
{
  /**
   * Fixed so that serialized forms stay readable as long as the fields are unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Component counts and violation counts are kept apart, and nothing here checks that they add up
   * to each other or to the total.
   */
  private final int affectedComponentCount;

  private final int criticalComponentCount;

  private final int severeComponentCount;

  private final int moderateComponentCount;

  private final int criticalPolicyViolationCount;

  private final int severePolicyViolationCount;

  private final int moderatePolicyViolationCount;

  private final int legacyViolationCount;

  private final int totalComponentCount;

  private final List<PolicyAlert> policyAlerts;

  /**
   * Eight ints come in a row, so swapped arguments still compile. Pass the component counts first
   * (affected, critical, severe, moderate), then the violation counts (critical, severe, moderate,
   * legacy), then the total and the alerts.
   */
  public PolicyEvaluationResult(
      final int affectedComponentCount,
      final int criticalComponentCount,
      final int severeComponentCount,
      final int moderateComponentCount,
      final int criticalPolicyViolationCount,
      final int severePolicyViolationCount,
      final int moderatePolicyViolationCount,
      final int legacyViolationCount,
      final int totalComponentCount,
      final List<PolicyAlert> policyAlerts)
  {
    this.affectedComponentCount = affectedComponentCount;
    this.criticalComponentCount = criticalComponentCount;
    this.severeComponentCount = severeComponentCount;
    this.moderateComponentCount = moderateComponentCount;
    this.criticalPolicyViolationCount = criticalPolicyViolationCount;
    this.severePolicyViolationCount = severePolicyViolationCount;
    this.moderatePolicyViolationCount = moderatePolicyViolationCount;
    this.legacyViolationCount = legacyViolationCount;
    this.totalComponentCount = totalComponentCount;
    this.policyAlerts = policyAlerts;
  }

  public int getAffectedComponentCount() {
    return affectedComponentCount;
  }

  public int getCriticalComponentCount() {
    return criticalComponentCount;
  }

  public int getSevereComponentCount() {
    return severeComponentCount;
  }

  public int getModerateComponentCount() {
    return moderateComponentCount;
  }

  public int getCriticalPolicyViolationCount() {
    return criticalPolicyViolationCount;
  }

  public int getSeverePolicyViolationCount() {
    return severePolicyViolationCount;
  }

  public int getModeratePolicyViolationCount() {
    return moderatePolicyViolationCount;
  }

  public int getLegacyViolationCount() {
    return legacyViolationCount;
  }

  public int getTotalComponentCount() {
    return totalComponentCount;
  }

  public List<PolicyAlert> getPolicyAlerts() {
    return policyAlerts;
  }
}
