/*
 * Mirrors the packages array of a composer.lock file, keeping only name and version for each
 * entry.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a PHP composer.lock file that Apps reads.
 */
public class ComposerLock {

    /**
     * Starts empty, so a file without packages gives an empty list rather than null.
     */
    private List<ComposerPackage> packages = new ArrayList<>();

    public List<ComposerPackage> getPackages() {
        return packages;
    }

    public static class ComposerPackage {
        private String name;
        private String version;

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
}
