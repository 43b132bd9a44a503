/*
 * Holds two fixed lookup tables, built once in the static initializer and then wrapped read-only:
 * Debian code and suite names to release numbers, and Ubuntu code names to version strings.
 */
package com.telralix.insight.scan.container.image.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Common {
    /**
     * Keys are matched exactly and case-sensitively; a name not listed yields null from get.
     */
    public static final Map<String, String> DEBIAN_RELEASES_MAPPING;
    public static final Map<String, String> UBUNTU_RELEASES_MAPPING;

    static {
        Map<String, String> debianReleasesMap = new HashMap<>();
        debianReleasesMap.put("squeeze", "6");
        debianReleasesMap.put("wheezy", "7");
        debianReleasesMap.put("jessie", "8");
        debianReleasesMap.put("stretch", "9");
        debianReleasesMap.put("buster", "10");
        debianReleasesMap.put("bullseye", "11");
        debianReleasesMap.put("bookworm", "12");
        debianReleasesMap.put("trixie", "13");
        debianReleasesMap.put("forky", "14");
        // "sid" and "unstable" map to the word "unstable" rather than a number, so callers can't
        // assume every value parses as a number.
        debianReleasesMap.put("sid", "unstable");
        // Suite aliases map to fixed numbers, e.g. "stable" gives "9", the same value as
        // "stretch".
        debianReleasesMap.put("oldoldstable", "7");
        debianReleasesMap.put("oldstable", "8");
        debianReleasesMap.put("stable", "9");
        debianReleasesMap.put("testing", "10");
        debianReleasesMap.put("unstable", "unstable");
        // Writes through this view throw UnsupportedOperationException; no other reference to the
        // backing HashMap remains once the block ends.
        DEBIAN_RELEASES_MAPPING = Collections.unmodifiableMap(debianReleasesMap);

        Map<String, String> ubuntuReleasesMap = new HashMap<>();
        // "upstream" maps to itself, so here too not every value is a version number.
        ubuntuReleasesMap.put("upstream", "upstream");
        ubuntuReleasesMap.put("precise", "12.04");
        // Suffixed forms such as "precise/esm" and "esm-infra/xenial" share the version of their
        // plain code name.
        ubuntuReleasesMap.put("precise/esm", "12.04");
        ubuntuReleasesMap.put("quantal", "12.10");
        ubuntuReleasesMap.put("raring", "13.04");
        ubuntuReleasesMap.put("trusty", "14.04");
        ubuntuReleasesMap.put("trusty/esm", "14.04");
        ubuntuReleasesMap.put("utopic", "14.10");
        ubuntuReleasesMap.put("vivid", "15.04");
        ubuntuReleasesMap.put("wily", "15.10");
        ubuntuReleasesMap.put("xenial", "16.04");
        ubuntuReleasesMap.put("esm-infra/xenial", "16.04");
        ubuntuReleasesMap.put("yakkety", "16.10");
        ubuntuReleasesMap.put("zesty", "17.04");
        ubuntuReleasesMap.put("artful", "17.10");
        ubuntuReleasesMap.put("bionic", "18.04");
        ubuntuReleasesMap.put("cosmic", "18.10");
        ubuntuReleasesMap.put("disco", "19.04");
        ubuntuReleasesMap.put("eoan", "19.10");
        ubuntuReleasesMap.put("focal", "20.04");
        ubuntuReleasesMap.put("groovy", "20.10");
        ubuntuReleasesMap.put("hirsute", "21.04");
        ubuntuReleasesMap.put("impish", "21.10");
        ubuntuReleasesMap.put("jammy", "22.04");
        ubuntuReleasesMap.put("kinetic", "22.10");
        ubuntuReleasesMap.put("lunar", "23.04");
        ubuntuReleasesMap.put("mantic", "23.10");
        ubuntuReleasesMap.put("noble", "24.04");
        UBUNTU_RELEASES_MAPPING = Collections.unmodifiableMap(ubuntuReleasesMap);
    }
}
