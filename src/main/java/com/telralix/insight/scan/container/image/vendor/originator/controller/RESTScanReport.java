/*
 * Jackson-bound holder for a whole scan report: lists of vulnerabilities, modules, checks, secrets
 * and set-id findings, plus environment strings, labels, command strings and signature details,
 * each under its own snake-case JSON key. Every getter and setter passes the stored reference
 * straight through, so changing a returned list or map changes the report itself.
 */
package com.telralix.insight.scan.container.image.vendor.originator.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * JSON keys with no matching field are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RESTScanReport {
    //This struct is a instance of a scan report.

    @JsonProperty("vulnerabilities")
    private List<RESTVulnerability> vuls;

    @JsonProperty("modules")
    private List<RESTScanModule> modules;

    @JsonProperty("checks")
    private List<RESTBenchItem> checks;

    @JsonProperty("secrets")
    private List<RESTScanSecret> secrets;

    /**
     * The JSON key setid_perms maps to the Java name setIds.
     */
    @JsonProperty("setid_perms")
    private List<RESTScanSetIdPerm> setIds;

    @JsonProperty("envs")
    private List<String> envs;

    /**
     * This maps label names to values, and it is null rather than empty when the key is missing.
     */
    @JsonProperty("labels")
    private Map<String, String> labels;

    /**
     * Here cmds is a list of strings, while RESTScanLayer holds its cmds as a single string.
     */
    @JsonProperty("cmds")
    private List<String> cmds;

    /**
     * This nested object comes from signature_data and is read using RESTScanSignatureInfo's own
     * snake-case keys.
     */
    @JsonProperty("signature_data")
    private RESTScanSignatureInfo signatureInfo;

    public List<RESTVulnerability> getVuls() {
        return vuls;
    }

    public void setVuls(List<RESTVulnerability> vuls) {
        this.vuls = vuls;
    }

    public List<RESTScanModule> getModules() {
        return modules;
    }

    public void setModules(List<RESTScanModule> modules) {
        this.modules = modules;
    }

    public List<RESTBenchItem> getChecks() {
        return checks;
    }

    public void setChecks(List<RESTBenchItem> checks) {
        this.checks = checks;
    }

    public List<RESTScanSecret> getSecrets() {
        return secrets;
    }

    public void setSecrets(List<RESTScanSecret> secrets) {
        this.secrets = secrets;
    }

    public List<RESTScanSetIdPerm> getSetIds() {
        return setIds;
    }

    public void setSetIds(List<RESTScanSetIdPerm> setIds) {
        this.setIds = setIds;
    }

    public List<String> getEnvs() {
        return envs;
    }

    public void setEnvs(List<String> envs) {
        this.envs = envs;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }

    public List<String> getCmds() {
        return cmds;
    }

    public void setCmds(List<String> cmds) {
        this.cmds = cmds;
    }

    public RESTScanSignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public void setSignatureInfo(RESTScanSignatureInfo signatureInfo) {
        this.signatureInfo = signatureInfo;
    }
}
