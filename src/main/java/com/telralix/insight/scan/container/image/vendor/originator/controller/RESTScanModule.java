/*
 * Is written and read as JSON through the annotated keys; code fills it with setters, and only
 * source can be read back in Java.
 */
package com.telralix.insight.scan.container.image.vendor.originator.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An OS or application package of the image. source is the OS namespace (e.g. "debian:12") for OS
 * packages and the application kind (e.g. "jar", "npm") for the others.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RESTScanModule {

    @JsonProperty("name")
    private String name;

    @JsonProperty("file")
    private String file;

    @JsonProperty("version")
    private String version;

    @JsonProperty("source")
    private String source;

    /**
     * The list is stored as given, not copied, so later changes to the caller's list show in the
     * JSON.
     */
    @JsonProperty("cpes")
    private List<String> cpes;

    public void setName(String name) {
        this.name = name;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCpes(List<String> cpes) {
        this.cpes = cpes;
    }
}
