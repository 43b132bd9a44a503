/*
 * Holds one status answer for an uploaded scan, read from the server's JSON; both fields stay null
 * when the answer leaves them out.
 */
package com.telralix.clm.dto.model.policy;

import com.telralix.clm.dto.model.ScanReceipt;

/**
 * A finished policy evaluation: the receipt of the scan and its result.
 */
public class PolicyEvaluationPollingResult {
	private ScanReceipt scanReceipt;

	private PolicyEvaluationResult result;

	public ScanReceipt getScanReceipt() {
		return scanReceipt;
	}

	public PolicyEvaluationResult getResult() {
		return result;
	}
}
