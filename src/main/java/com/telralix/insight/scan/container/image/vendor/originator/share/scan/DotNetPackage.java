/*
 * Mirrors a .NET deps file as nested maps keyed by the JSON names in the annotations; the maps
 * start empty so that a missing key reads as empty.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * The parts of a .NET "*.deps.json" file that Apps reads: the runtime target and, per target, the
 * "Name/Version" entries with their dependencies.
 */
public class DotNetPackage {

    @JsonProperty("runtimeTarget")
    private DotNetRuntime runtime;

    /**
     * The outer key is the target name; the inner key is a "Name/Version" entry such as
     * "Foo/1.0.0".
     */
    @JsonProperty("targets")
    private Map<String, Map<String, DotNetDependency>> targets = new HashMap<>();

    public DotNetRuntime getRuntime() {
        return runtime;
    }

    public Map<String, Map<String, DotNetDependency>> getTargets() {
        return targets;
    }

    public static class DotNetRuntime {
        @JsonProperty("name")
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class DotNetDependency {
        @JsonProperty("dependencies")
        private Map<String, String> dependencies = new HashMap<>();

        public Map<String, String> getDependencies() {
            return dependencies;
        }
    }
}
