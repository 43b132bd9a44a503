/*
 * Wraps the list of application summaries, which is null unless filled.
 */
package com.telralix.clm.dto.model.application;

import java.util.List;

/**
 * The applications the server lists, in its order.
 */
public class ApplicationSummaryList {
	private List<ApplicationSummary> applicationSummaries;

	public List<ApplicationSummary> getApplicationSummaries() {
		return applicationSummaries;
	}
}
