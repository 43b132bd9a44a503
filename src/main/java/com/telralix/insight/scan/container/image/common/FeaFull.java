/*
 * Binds a JSON object with the short keys "N", "V", "MV" and "A" to name, version, minVer and
 * addedBy; unknown keys are skipped, and FeaShort has the same shape without "A".
 */
package com.telralix.insight.scan.container.image.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeaFull
{
    @JsonProperty("N")
    private String name;
    @JsonProperty("V")
    private String version;
    @JsonProperty("MV")
    private String minVer;
    /**
     * A record without "A" leaves addedBy null, as with any absent key here.
     */
    @JsonProperty("A")
    private String addedBy;

    public FeaFull() {
    }

    /**
     * Stores all four values as given, with no null or format checks.
     */
    public FeaFull(String name, String version, String minVer, String addedBy) {
        this.name = name;
        this.version = version;
        this.minVer = minVer;
        this.addedBy = addedBy;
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

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }
}
