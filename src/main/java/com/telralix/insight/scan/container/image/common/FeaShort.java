/*
 * Binds a JSON object with the keys "N", "V" and "MV" to name, version and minVer, skipping
 * unknown keys; it is FeaFull without the "A" field.
 */
package com.telralix.insight.scan.container.image.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeaShort
{
    @JsonProperty("N")
    private String name;
    @JsonProperty("V")
    private String version;
    @JsonProperty("MV")
    private String minVer;

    public FeaShort() {
    }

    /**
     * Stores values as given; when Jackson uses the no-argument constructor instead, absent keys
     * stay null.
     */
    public FeaShort(String name, String version, String minVer) {
        this.name = name;
        this.version = version;
        this.minVer = minVer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMinVer() {
        return minVer;
    }

    public void setMinVer(String minVer) {
        this.minVer = minVer;
    }
}
