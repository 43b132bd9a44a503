/*
 * Carries one score and its vector string, bound by Jackson to the JSON keys "Vectors" and
 * "Score"; the no-argument constructor and setters let Jackson fill it.
 */
package com.telralix.insight.scan.container.image.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CVSS {
    @JsonProperty("Vectors")
    private String vectors;
    @JsonProperty("Score")
    private double score;

    public CVSS() {
    }

    public CVSS(String vectors, double score) {
        this.vectors = vectors;
        this.score = score;
    }

    public String getVectors() {
        return vectors;
    }

    public void setVectors(String vectors) {
        this.vectors = vectors;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
