/*
 * Holds a component's format and named coordinates, and answers Maven checks and coordinate
 * lookups.
 */
package com.telralix.clm.dto.model.component;

import java.io.Serializable;
import java.util.Map;

/**
 * A component's identifier: its format (such as {@code maven}) and coordinates by name.
 */
public class ComponentIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;

	private String format;

	private Map<String, String> coordinates;

	/**
	 * Matches case-sensitively; a null format gives false.
	 */
	public boolean isMaven() {
		return "maven".equals(format);
	}

	/**
	 * Returns null when the map is unset or lacks the name.
	 */
	public String get(String coordinate) {
		return coordinates == null ? null : coordinates.get(coordinate);
	}
}
