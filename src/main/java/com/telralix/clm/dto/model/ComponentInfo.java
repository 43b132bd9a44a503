/*
 * Read-only view of a component's data from the server, exposed through getters alone. It covers
 * the component's identity, vulnerabilities, licences, ratings, categories and AI-model details.
 */
package com.telralix.clm.dto.model;

import com.telralix.clm.dto.model.component.AiModelContentType;
import com.telralix.clm.dto.model.component.ComponentCategory;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.HygieneRating;
import com.telralix.clm.dto.model.component.IntegrityRating;

import java.util.List;
import java.util.Set;

/**
 * What the server knows of a component: its identification, security and licence data.
 */
public interface ComponentInfo {
	String getMatchState();

	ComponentIdentifier getComponentIdentifier();

	String getGroupId();

	String getArtifactId();

	String getVersion();

	List<SecurityVulnerability> getSecurityVulnerabilities();

	/**
	 * Long and Integer are boxed types, so implementations can return null here where a primitive
	 * could not.
	 */
	Long getCatalogDate();

	Integer getRelativePopularity();

	Set<String> getDeclaredLicenseIds();

	Set<String> getObservedLicenseIds();

	ComponentEndOfLifeStatus getEndOfLife();

	DerivedFromAiModel getDerivedFromAiModel();

	String getHash();

	String getIdentificationSource();

	List<ComponentCategory> getComponentCategories();

	HygieneRating getHygieneRating();

	IntegrityRating getIntegrityRating();

	Set<AiModelContentType> getAiModelContentTypes();
}
