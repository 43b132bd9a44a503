/*
 * Links a component's package URL to its signature list; both are read from JSON and are null when
 * their key is absent.
 */
package com.telralix.clm.dto.model.signature;

import java.util.List;

/**
 * A vulnerable component of a scan with its vulnerable method signatures.
 */
public class ComponentWithSignatures {
	private String packageUrl;

	private List<Signature> signatures;

	public String getPackageUrl() {
		return packageUrl;
	}

	public List<Signature> getSignatures() {
		return signatures;
	}
}
