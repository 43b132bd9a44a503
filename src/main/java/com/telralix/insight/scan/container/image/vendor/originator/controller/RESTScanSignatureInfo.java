/*
 * Jackson-bound holder for signature verification details: a list of verifier strings and a
 * verification time kept as text.
 */
package com.telralix.insight.scan.container.image.vendor.originator.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RESTScanSignatureInfo {
    @JsonProperty("verifiers")
    private List<String> verifiers;

    /**
     * The time is stored as the raw string from JSON, with no parsing or format check.
     */
    @JsonProperty("verification_timestamp")
    private String verificationTimestamp;

    /**
     * Jackson needs this empty constructor because the class also declares a two-argument one, so
     * Java adds no default.
     */
    public RESTScanSignatureInfo() {
    }

    /**
     * This stores the given list reference as is, without copying it.
     */
    public RESTScanSignatureInfo(List<String> verifiers, String verificationTimestamp) {
        this.verifiers = verifiers;
        this.verificationTimestamp = verificationTimestamp;
    }

    public List<String> getVerifiers() {
        return verifiers;
    }

    public void setVerifiers(List<String> verifiers) {
        this.verifiers = verifiers;
    }

    public String getVerificationTimestamp() {
        return verificationTimestamp;
    }

    public void setVerificationTimestamp(String verificationTimestamp) {
        this.verificationTimestamp = verificationTimestamp;
    }
}
