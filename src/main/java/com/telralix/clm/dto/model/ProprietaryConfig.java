/*
 * Holds package and regex lists. Nothing here sets them, so the getters return null unless the
 * fields are filled from outside.
 */
package com.telralix.clm.dto.model;

import java.util.List;

/**
 * The proprietary packages and regular expressions of an application, as the server sends them.
 */
public class ProprietaryConfig {
	private List<String> packages;

	private List<String> regexes;

	public List<String> getPackages() {
		return packages;
	}

	public List<String> getRegexes() {
		return regexes;
	}
}
