/*
 * Wraps the components list that the signatures call answers; the list is null when the JSON has
 * no components key.
 */
package com.telralix.clm.dto.model.signature;

import java.util.List;

/**
 * The vulnerable components of a scan that have method signatures.
 */
public class ComponentWithSignaturesList {
	private List<ComponentWithSignatures> components;

	public List<ComponentWithSignatures> getComponents() {
		return components;
	}
}
