/*
 * Holds one finding's type, evidence and file as strings under the annotated JSON keys; code sets
 * them with setters and nothing here reads them back, so only the JSON writer uses them.
 */
package com.telralix.insight.scan.container.image.vendor.originator.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A file with a set-uid or set-gid permission found in the image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RESTScanSetIdPerm {

    @JsonProperty("type")
    private String type;

    @JsonProperty("evidence")
    private String evidence;

    @JsonProperty("file")
    private String file;

    public void setType(String type) {
        this.type = type;
    }

    public void setEvidence(String evidence) {
        this.evidence = evidence;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
