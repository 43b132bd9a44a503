/*
 * Holds one application package found in an image, together with the vulnerability status of each
 * of its modules and whether it came from the base image. The constructor fills all three fields
 * and the accessors read or replace them without checks, so null values pass through unchanged.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.AppPackage;

import java.util.List;

public class AppFeatureVersion {

    private AppPackage appPackage;
    /**
     * The list is stored as given, so changes the caller makes through its own reference also show
     * here.
     */
    private List<ModuleVul> moduleVuls;
    private boolean inBase;

    public AppFeatureVersion(AppPackage appPackage, List<ModuleVul> moduleVuls, boolean inBase) {
        this.appPackage = appPackage;
        this.moduleVuls = moduleVuls;
        this.inBase = inBase;
    }


    public AppPackage getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(AppPackage appPackage) {
        this.appPackage = appPackage;
    }

    public List<ModuleVul> getModuleVuls() {
        return moduleVuls;
    }

    public void setModuleVuls(List<ModuleVul> moduleVuls) {
        this.moduleVuls = moduleVuls;
    }

    public boolean isInBase() {
        return inBase;
    }

    public void setInBase(boolean inBase) {
        this.inBase = inBase;
    }


    /**
     * Pairs a module name with its scan vulnerability status; both values are kept exactly as
     * passed.
     */
    public static class ModuleVul {

        private String name;
        private ScanResult.ScanVulStatus status;

        public ModuleVul(final String name, final ScanResult.ScanVulStatus status) {
            this.name = name;
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ScanResult.ScanVulStatus getStatus() {
            return status;
        }

        public void setStatus(ScanResult.ScanVulStatus status) {
            this.status = status;
        }
    }
}
