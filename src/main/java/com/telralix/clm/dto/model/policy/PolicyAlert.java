/*
 * Holds one violated policy for a package URL, with its threat level and reachable methods.
 */
package com.telralix.clm.dto.model.policy;

import java.util.List;

/**
 * A policy a component violates, with the component's vulnerable methods found reachable.
 */
public class PolicyAlert {
	private String packageUrl;

	private String policyName;

	/**
	 * An int, so an unset threat level reads as 0 rather than null.
	 */
	private int threatLevel;

	private List<String> reachableMethods;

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
