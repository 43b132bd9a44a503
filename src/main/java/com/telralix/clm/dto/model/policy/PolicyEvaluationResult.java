/*
 * Carries the server's evaluation counts, alerts and report URL as read from JSON by the REST
 * clients; it has only getters, so nothing in this program changes a value after reading.
 */
package com.telralix.clm.dto.model.policy;

import java.util.List;

/**
 * The server's policy evaluation of a scan: counts by threat, alerts and the report URL.
 */
public class PolicyEvaluationResult {
	/**
	 * The int counts read 0 when the JSON omits them, so to callers a missing count and a true
	 * zero look the same.
	 */
	private int affectedComponentCount;

	private int criticalComponentCount;

	private int severeComponentCount;

	private int moderateComponentCount;

	private int criticalPolicyViolationCount;

	private int severePolicyViolationCount;

	private int moderatePolicyViolationCount;

	private int legacyViolationCount;

	private int totalComponentCount;

	/**
	 * Null, not empty, when the JSON has no alerts key, so check it before iterating.
	 */
	private List<PolicyAlert> alerts;

	/**
	 * Null when the answer carries no report URL.
	 */
	private String applicationCompositionReportUrl;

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

	public List<PolicyAlert> getAlerts() {
		return alerts;
	}

	public String getApplicationCompositionReportUrl() {
		return applicationCompositionReportUrl;
	}
}
