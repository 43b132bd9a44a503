/*
 * Is an immutable value set in one constructor call.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

/**
 * An application package found in an image file, e.g. app "jar", module "org.slf4j:slf4j-api".
 */
public class AppPackage {

    private final String appName;
    private final String moduleName;
    private final String version;
    private final String fileName;

    /**
     * All four arguments are strings, so the compiler does not check the order appName,
     * moduleName, version, fileName; swapping two still compiles and mislabels the package.
     */
    public AppPackage(String appName, String moduleName, String version, String fileName) {
        this.appName = appName;
        this.moduleName = moduleName;
        this.version = version;
        this.fileName = fileName;
    }

    public String getAppName() {
        return appName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getVersion() {
        return version;
    }

    public String getFileName() {
        return fileName;
    }
}
