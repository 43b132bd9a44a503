/*
 * Holds an application's id, public id and name, readable only through getters. Each is null
 * unless filled.
 */
package com.telralix.clm.dto.model.application;

/**
 * An application as the server lists it.
 */
public class ApplicationSummary {
	private String id;

	private String publicId;

	private String name;

	public String getId() {
		return id;
	}

	public String getPublicId() {
		return publicId;
	}

	public String getName() {
		return name;
	}
}
