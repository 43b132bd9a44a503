/*
 * Adds image fields to the report body of RESTScanReport; code fills them through setters, Jackson
 * writes them under the snake_case keys shown, and unknown keys are skipped when reading.
 */
package com.telralix.insight.scan.container.image.vendor.originator.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Scan report of one registry image: the report body plus where the image came from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RESTScanRepoReport extends RESTScanReport {

    /**
     * The JSON key is image_id while the Java name is imageId, and the annotation ties them
     * together.
     */
    @JsonProperty("image_id")
    private String imageId;

    @JsonProperty("author")
    private String author;

    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("digest")
    private String digest;

    /**
     * Kept as a string, like created_at, with no date parsing here.
     */
    @JsonProperty("cvedb_create_time")
    private String cvedbCreateTime;

    @JsonProperty("registry")
    private String registry;

    @JsonProperty("repository")
    private String repository;

    @JsonProperty("tag")
    private String tag;

    /**
     * A long, so sizes beyond the int range fit; it stays 0 when never set.
     */
    @JsonProperty("size")
    private long size;

    /**
     * Stored as given, not copied, and null until setLayers runs.
     */
    @JsonProperty("layers")
    private List<RESTScanLayer> layers;

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setCvedbCreateTime(String cvedbCreateTime) {
        this.cvedbCreateTime = cvedbCreateTime;
    }

    public void setRegistry(String registry) {
        this.registry = registry;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLayers(List<RESTScanLayer> layers) {
        this.layers = layers;
    }
}
