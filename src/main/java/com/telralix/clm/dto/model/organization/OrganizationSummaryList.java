/*
 * Wraps the list of organization summaries, which is null unless filled.
 */
package com.telralix.clm.dto.model.organization;

import java.util.List;

/**
 * The organizations the server lists, in its order.
 */
public class OrganizationSummaryList {
	private List<OrganizationSummary> organizationSummaries;

	public List<OrganizationSummary> getOrganizationSummaries() {
		return organizationSummaries;
	}
}
