/*
 * Bundles a project directory and its source files with the paths of its package.json and
 * jsconfig.json, loading each file lazily and only if it exists.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

import java.nio.file.Files
import java.nio.file.Path

data class ProjectConfig(
    val projectDirectory: Path,
    val sourceFiles: List<Path>,
    val packageJsonFile: Path= projectDirectory.resolve("package.json"),
    val javaScriptConfigFile: Path? = projectDirectory.resolve("jsconfig.json")
) {
    val projectPackage: ProjectPackage? by lazy {
        if(Files.exists(packageJsonFile)) ProjectPackage(packageJsonFile.toFile()) else null
    }

    val javaScriptConfig: JavaScriptConfig? by lazy {
        // A null javaScriptConfigFile gives null without touching the disk.
        javaScriptConfigFile?.run {
            if(Files.exists(this)) {
                JavaScriptConfig(toFile())
            } else null
        }
    }
}
