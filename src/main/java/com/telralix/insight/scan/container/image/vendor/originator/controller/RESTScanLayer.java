/*
 * Jackson-bound holder for one image layer in a scan reply: its digest, its command text, its
 * vulnerabilities and its size, each under a lower-case JSON key.
 */
package com.telralix.insight.scan.container.image.vendor.originator.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * JSON keys that have no matching field are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RESTScanLayer {

    @JsonProperty("digest")
    private String digest;

    @JsonProperty("cmds")
    private String cmds;

    /**
     * The JSON key is vulnerabilities, not vuls, and the list stays null when the key is absent.
     */
    @JsonProperty("vulnerabilities")
    private List<RESTVulnerability> vuls;

    /**
     * This is a primitive, so a missing size reads as 0, not null.
     */
    @JsonProperty("size")
    private long size;

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getCmds() {
        return cmds;
    }

    public void setCmds(String cmds) {
        this.cmds = cmds;
    }

    public List<RESTVulnerability> getVuls() {
        return vuls;
    }

    public void setVuls(List<RESTVulnerability> vuls) {
        this.vuls = vuls;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
