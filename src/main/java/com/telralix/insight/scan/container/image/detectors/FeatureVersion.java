/*
 * Describes one detected package: its name, the file it came from, its version and a minimum
 * version, module vulnerability entries, CPE strings and whether it belongs to the base image. The
 * parsers in Features build these either with the no-argument constructor plus setters or with the
 * three-argument constructor. They then key each result by package name and version text.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.vendor.originator.share.utils.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FeatureVersion {

    private String pkg;
    private String file;
    private Version version;
    private Version minVer;
    /**
     * Starts as an empty list so the shorter constructors never leave it null; the full
     * constructor and the setter replace it with whatever is passed, including null.
     */
    private List<AppFeatureVersion.ModuleVul> moduleVuls = new ArrayList<>();
    /**
     * Has no default, so this stays null unless the full constructor or the setter supplies it.
     */
    private Set<String> cpes;
    /**
     * Features sets this from the inBase flag of the file the package was parsed from.
     */
    private boolean inBase;
    
    public FeatureVersion() {}

    public FeatureVersion(final String pkg, final Version version, final boolean inBase) {
        this.pkg = pkg;
        this.version = version;
        this.inBase = inBase;
    }

    public FeatureVersion(final String pkg, final String file, final Version version,
                          final Version minVer, final List<AppFeatureVersion.ModuleVul> modules, final Set<String> cpes, final boolean inBase) {
        this.pkg = pkg;
        this.file = file;
        this.version = version;
        this.minVer = minVer;
        this.moduleVuls = modules;
        this.cpes = cpes;
        this.inBase = inBase;
    }

    public String getPackage() {
        return pkg;
    }

    public void setPackage(String pkg) {
        this.pkg = pkg;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(com.telralix.insight.scan.container.image.vendor.originator.share.utils.Version version) {
        this.version = version;
    }

    public Version getMinVer() {
        return minVer;
    }

    public void setMinVer(Version minVer) {
        this.minVer = minVer;
    }

    public List<AppFeatureVersion.ModuleVul> getModuleVuls() {
        return moduleVuls;
    }

    public void setModuleVuls(List<AppFeatureVersion.ModuleVul> moduleVuls) {
        this.moduleVuls = moduleVuls;
    }

    public Set<String> getCpes() {
        return cpes;
    }

    public void setCpes(Set<String> cpes) {
        this.cpes = cpes;
    }

    public boolean isInBase() {
        return inBase;
    }

    public void setInBase(boolean inBase) {
        this.inBase = inBase;
    }
}
