/*
 * Holds an organization's id and name, each null unless filled.
 */
package com.telralix.clm.dto.model.organization;

/**
 * An organization as the server lists it.
 */
public class OrganizationSummary {
	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
