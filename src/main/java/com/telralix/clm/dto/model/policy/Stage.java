/*
 * Pairs a stage type id with its name, as getLicensedStages reads them from JSON.
 */
package com.telralix.clm.dto.model.policy;

/**
 * A stage as the server lists it.
 */
public class Stage {
	private String stageTypeId;

	private String stageName;

	public String getStageTypeId() {
		return stageTypeId;
	}

	public String getStageName() {
		return stageName;
	}
}
