/*
 * Pairs a file's bytes with an in-base flag; the array is stored and returned without copying, so
 * a change made by any holder is seen by all.
 */
package com.telralix.insight.scan.container.image.detectors;

/**
 * Content of one package file taken from an image, as read by the detectors.
 */
public class FeatureFile {

    private final byte[] data;
    private final boolean inBase;

    public FeatureFile(byte[] data, boolean inBase) {
        this.data = data;
        this.inBase = inBase;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isInBase() {
        return inBase;
    }
}
