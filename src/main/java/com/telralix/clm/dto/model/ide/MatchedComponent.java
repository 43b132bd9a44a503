package com.telralix.clm.dto.model.ide;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.telralix.clm.dto.model.ComponentEndOfLifeStatus;
import com.telralix.clm.dto.model.ComponentInfo;
import com.telralix.clm.dto.model.DerivedFromAiModel;
import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.component.AiModelContentType;
import com.telralix.clm.dto.model.component.ComponentCategory;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.HygieneRating;
import com.telralix.clm.dto.model.component.IntegrityRating;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Matched component with its identification and security data.
 */
public class MatchedComponent implements Serializable, ComponentInfo {
	private static final long serialVersionUID = -5668336799541344660L;

	/**
	 * The wait delta.
	 */
	private Integer waitDelta;

	/**
	 * This is true if the match was made using a simple match algorithm.
	 */
	private boolean simpleMatch;

	/**
	 * The match state.
	 */
	private String matchState;

	/**
	 * The component identifier.
	 */
	private ComponentIdentifier componentIdentifier;

	/**
	 * The group, if this is a maven coordinate.
	 */
	@Deprecated
	private String groupId;

	/**
	 * The artifact ID, if this is a maven coordinate.
	 */
	@Deprecated
	private String artifactId;

	/**
	 * The version, if this is a maven coordinate.
	 */
	@Deprecated
	private String version;

	/**
	 * The classifier, if this is a maven coordinate.
	 */
	@Deprecated
	private String classifier;

	/**
	 * Security threats for this component, if any.
	 */
	private List<SecurityVulnerability> securityVulnerabilities;

	/**
	 * The catalog date.
	 */
	private Long catalogDate;

	/**
	 * The relative popularity.
	 */
	private Integer relativePopularity;

	/**
	 * Observed license ids for this component.
	 */
	private Set<String> observedLicenseIds;

	/**
	 * Declared license ids for this component.
	 */
	private Set<String> declaredLicenseIds;

	/**
	 * The hash, if any.
	 */
	private String hash;

	/**
	 * Identification source.
	 */
	private String identificationSource;

	/**
	 * A list of the component categories.
	 */
	private List<ComponentCategory> componentCategories;

	/**
	 * The hygiene rating.
	 */
	private HygieneRating hygieneRating;

	/**
	 * The integrity rating.
	 */
	private IntegrityRating integrityRating;

	/**
	 * The component end of life information.
	 */
	private ComponentEndOfLifeStatus endOfLife;

	/**
	 * AI model inheritance information, if applicable.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private DerivedFromAiModel derivedFromAiModel;

	/**
	 * Returns the wait delta.
	 *
	 * @return The wait delta.
	 */
	public Integer getWaitDelta() {
		return waitDelta;
	}

	/**
	 * Sets the wait delta.
	 *
	 * @param waitDelta
	 *            the wait delta.
	 */
	public void setWaitDelta(Integer waitDelta) {
		this.waitDelta = waitDelta;
	}

	/**
	 * Returns true if this was a simple match.
	 *
	 * @return <code>true</code> if this was a simple match.
	 */
	public boolean isSimpleMatch() {
		return simpleMatch;
	}

	/**
	 * Sets if this was a simple match.
	 *
	 * @param simpleMatch
	 *            if this was a simple match.
	 */
	public void setSimpleMatch(boolean simpleMatch) {
		this.simpleMatch = simpleMatch;
	}

	/**
	 * Returns the match state.
	 *
	 * @return The match state.
	 */
	@Override
	public String getMatchState() {
		return matchState;
	}

	/**
	 * Sets the match state.
	 *
	 * @param matchState
	 *            the match state.
	 */
	public void setMatchState(String matchState) {
		this.matchState = matchState;
	}

	@Override
	public ComponentIdentifier getComponentIdentifier() {
		return componentIdentifier;
	}

	/**
	 * Also copies the Maven coordinates into the deprecated groupId, artifactId, version and
	 * classifier fields, so callers of the old getters still see them. The copy only happens for a
	 * non-null Maven identifier. A null or non-Maven identifier leaves any earlier values in those
	 * fields unchanged, so they can disagree with the new identifier.
	 */
	public void setComponentIdentifier(ComponentIdentifier ci) {
		this.componentIdentifier = ci;
		// The null check runs first so that ci.isMaven() is never called on null.
		if (this.componentIdentifier != null && ci.isMaven()) {
			this.groupId = this.componentIdentifier.get("groupId");
			this.artifactId = this.componentIdentifier.get("artifactId");
			this.version = this.componentIdentifier.get("version");
			this.classifier = this.componentIdentifier.get("classifier");
		}
	}

	/**
	 * Returns the group id, if any, or null if not populated.
	 *
	 * @return The group id, if any, or null if not populated.
	 */
	@Override
	@Deprecated
	public String getGroupId() {
		return groupId;
	}

	/**
	 * Sets the group id for this coordinate.
	 *
	 * @param groupId
	 *            the group id.
	 */
	@Deprecated
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Returns the artifact id, if any, or null if not populated.
	 *
	 * @return The artifact id, if any, or null if not populated.
	 */
	@Override
	@Deprecated
	public String getArtifactId() {
		return artifactId;
	}

	/**
	 * Sets the artifact id for this coordinate.
	 *
	 * @param artifactId
	 *            the artifact id.
	 */
	@Deprecated
	public void setArtifactId(String artifactId) {
		this.artifactId = artifactId;
	}

	/**
	 * Returns the version, if any, or null if not populated.
	 *
	 * @return The version, if any, or null if not populated.
	 */
	@Override
	@Deprecated
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the version for this coordinate.
	 *
	 * @param version
	 *            the version.
	 */
	@Deprecated
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the classifier, if any, or null if not populated.
	 *
	 * @return The classifier, if any, or null if not populated.
	 */
	@Deprecated
	public String getClassifier() {
		return classifier;
	}

	/**
	 * Sets the classifier for this coordinate.
	 *
	 * @param classifier
	 *            the classifier.
	 */
	@Deprecated
	public void setClassifier(String classifier) {
		this.classifier = classifier;
	}

	/**
	 * Returns the highest severity among the vulnerabilities, or null when the list is null or
	 * holds no severity. For severities 3.5, null and 7.2 the result is 7.2.
	 */
	public Float getSecurityThreat() {
		if (this.securityVulnerabilities == null) {
			return null;
		}

		Float retVal = null;

		for (SecurityVulnerability issue : this.securityVulnerabilities) {
			// The first element seeds the result even if its severity is null. A later non-null
			// severity then replaces that null, so a leading null does not hide the maximum.
			if (retVal == null) {
				retVal = issue.getSeverity();
			} else {
				// Null severities are skipped here because Math.max would throw on unboxing a null
				// Float.
				if (issue.getSeverity() != null) {
					retVal = Math.max(retVal, issue.getSeverity());
				}
			}
		}

		return retVal;
	}

	/**
	 * Counts entries in the list, including any whose severity is null. A null list counts as
	 * zero, so this never returns null, unlike getSecurityThreat.
	 */
	public int getSecurityIssues() {
		if (this.securityVulnerabilities == null) {
			return 0;
		}

		return this.securityVulnerabilities.size();
	}

	/**
	 * Ignored; the count is derived from the security vulnerabilities.
	 *
	 * @param num
	 *            number of security vulnerabilities.
	 */
	void setSecurityIssues(int num) {
	}

	/**
	 * Ignored; the threat is derived from the security vulnerabilities.
	 *
	 * @param fl
	 *            security threat value.
	 */
	void setSecurityThreat(Float fl) {
	}

	/**
	 * Adds a security vulnerability.
	 *
	 * @param issue
	 *            the security vulnerability.
	 */
	public void addSecurityVulnerability(SecurityVulnerability issue) {
		// The list is created lazily, so it stays null until the first add. The getter therefore
		// returns null rather than an empty list when nothing was added.
		if (this.securityVulnerabilities == null) {
			this.securityVulnerabilities = new ArrayList<>();
		}

		this.securityVulnerabilities.add(issue);
	}

	/**
	 * Returns the security vulnerabilities, if any, or null if none are
	 * populated.
	 *
	 * @return The security vulnerabilities, if any, or null if none are
	 *         populated.
	 */
	@Override
	public List<SecurityVulnerability> getSecurityVulnerabilities() {
		return this.securityVulnerabilities;
	}

	/**
	 * Sets the security vulnerabilities.
	 *
	 * @param securityVulnerabilities
	 *            the security vulnerabilities.
	 */
	public void setSecurityVulnerabilities(List<SecurityVulnerability> securityVulnerabilities) {
		// Stores the given list itself, so later changes by the caller show up here and in the
		// derived threat and count.
		this.securityVulnerabilities = securityVulnerabilities;
	}

	/**
	 * Returns the catalog date.
	 *
	 * @return the catalog date.
	 */
	@Override
	public Long getCatalogDate() {
		return catalogDate;
	}

	/**
	 * Sets the catalog date.
	 *
	 * @param catalogDate
	 *            the catalog date.
	 */
	public void setCatalogDate(Long catalogDate) {
		this.catalogDate = catalogDate;
	}

	/**
	 * Returns the relative popularity.
	 *
	 * @return the relative popularity.
	 */
	@Override
	public Integer getRelativePopularity() {
		return relativePopularity;
	}

	/**
	 * Sets the relative popularity.
	 *
	 * @param relativePopularity
	 *            the relative popularity.
	 */
	public void setRelativePopularity(Integer relativePopularity) {
		this.relativePopularity = relativePopularity;
	}

	/**
	 * Returns the declared license ids, if any.
	 * 
	 * @return the declared license ids.
	 */
	@Override
	public Set<String> getDeclaredLicenseIds() {
		return declaredLicenseIds;
	}

	/**
	 * Sets the declared license ids.
	 * 
	 * @param declaredLicenseIds
	 *            the declared license ids.
	 */
	public void setDeclaredLicenseIds(Set<String> declaredLicenseIds) {
		this.declaredLicenseIds = declaredLicenseIds;
	}

	/**
	 * Returns the observed license ids, if any.
	 * 
	 * @return the observed license ids.
	 */
	@Override
	public Set<String> getObservedLicenseIds() {
		return this.observedLicenseIds;
	}

	/**
	 * Sets the end of life information.
	 *
	 * @param endOfLife
	 *            the end of life information.
	 */
	public void setEndOfLife(ComponentEndOfLifeStatus endOfLife) {
		this.endOfLife = endOfLife;
	}

	/**
	 * Gets the end of life information.
	 *
	 * @return the end of life information.
	 */
	@Override
	public ComponentEndOfLifeStatus getEndOfLife() {
		return endOfLife;
	}

	/**
	 * Sets the AI model inheritance information.
	 *
	 * @param derivedFromAiModelStatus
	 *            the AI model inheritance information.
	 */
	public void setDerivedFromAiModel(DerivedFromAiModel derivedFromAiModelStatus) {
		this.derivedFromAiModel = derivedFromAiModelStatus;
	}

	/**
	 * Gets the AI model inheritance information.
	 *
	 * @return the AI model inheritance information.
	 */
	@Override
	public DerivedFromAiModel getDerivedFromAiModel() {
		return this.derivedFromAiModel;
	}

	/**
	 * Sets the observed license Ids.
	 *
	 * @param observedLicenseIds
	 *            the observed license Ids.
	 */
	public void setObservedLicenseIds(Set<String> observedLicenseIds) {
		this.observedLicenseIds = observedLicenseIds;
	}

	/**
	 * Adds the observed license Id.
	 *
	 * @param observedLicenseId
	 *            the observed license Id.
	 */
	public void addObservedLicenseId(String observedLicenseId) {
		// The set is created on first use, and adding the same id twice keeps one entry.
		if (this.observedLicenseIds == null) {
			this.observedLicenseIds = new HashSet<>();
		}

		this.observedLicenseIds.add(observedLicenseId);
	}

	/**
	 * Adds the declared license Id.
	 *
	 * @param declaredLicenseId
	 *            the declared license Id.
	 */
	public void addDeclaredLicenseId(String declaredLicenseId) {
		// The set is created on first use, and adding the same id twice keeps one entry.
		if (this.declaredLicenseIds == null) {
			this.declaredLicenseIds = new HashSet<>();
		}

		this.declaredLicenseIds.add(declaredLicenseId);
	}

	/**
	 * Returns matched component hash.
	 * 
	 * @return matched component hash.
	 */
	@Override
	public String getHash() {
		return hash;
	}

	/**
	 * Sets the matched component hash.
	 * 
	 * @param hash
	 *            the matched component hash.
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Returns identification source.
	 * 
	 * @return identification source.
	 */
	@Override
	public String getIdentificationSource() {
		return identificationSource;
	}

	/**
	 * Sets identification source.
	 * 
	 * @param identificationSource
	 *            identification source.
	 */
	public void setIdentificationSource(String identificationSource) {
		this.identificationSource = identificationSource;
	}

	/**
	 * Gets the component categories.
	 * 
	 * @return A list of the component categories.
	 */
	@Override
	public List<ComponentCategory> getComponentCategories() {
		return componentCategories;
	}

	/**
	 * Sets the component categories.
	 * 
	 * @param componentCategories
	 *            A list of the component categories.
	 */
	public void setComponentCategories(List<ComponentCategory> componentCategories) {
		this.componentCategories = componentCategories;
	}

	/**
	 * Gets the hygiene rating.
	 * 
	 * @return hygiene rating.
	 */
	@Override
	public HygieneRating getHygieneRating() {
		return hygieneRating;
	}

	/**
	 * Sets the hygiene rating.
	 * 
	 * @param hygieneRating
	 *            hygiene rating.
	 */
	public void setHygieneRating(HygieneRating hygieneRating) {
		this.hygieneRating = hygieneRating;
	}

	/**
	 * Gets the integrity rating.
	 * 
	 * @return integrity rating.
	 */
	@Override
	public IntegrityRating getIntegrityRating() {
		return integrityRating;
	}

	/**
	 * Sets the integrity rating.
	 * 
	 * @param integrityRating
	 *            integrity rating.
	 */
	public void setIntegrityRating(IntegrityRating integrityRating) {
		this.integrityRating = integrityRating;
	}

	/**
	 * The AI model content types.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Set<AiModelContentType> aiModelContentTypes;

	/**
	 * May return null. Under the NON_EMPTY rule on the field, Jackson leaves both a null and an
	 * empty set out of the serialized form.
	 */
	@Override
	public Set<AiModelContentType> getAiModelContentTypes() {
		return aiModelContentTypes;
	}

	public void setAiModelContentTypes(Set<AiModelContentType> aiModelContentTypes) {
		this.aiModelContentTypes = aiModelContentTypes;
	}
}
