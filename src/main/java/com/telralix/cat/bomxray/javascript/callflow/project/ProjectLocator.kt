/*
 * Walks up from the first source path to the nearest directory holding a package.json, then from
 * that same directory upward to the nearest jsconfig.json. The search runs once in the
 * constructor, so project and jsconfig are fixed afterwards, and getProjectConfig turns them into
 * a ProjectConfig.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

import java.nio.file.Path

class ProjectLocator(
    val sourcePaths: List<Path>,
) {
    var project: ProjectPackage? = null
        private set
    var jsconfig: JavaScriptConfig? = null
        private set

    init {
        // we'll search up until we find a package.json then search up until we find a jsconfig.json
        var sourceDir = sourcePaths.firstOrNull()?.run {
            // A file path starts the search at its directory; an empty list leaves both results
            // null.
            if (!toFile().isDirectory) parent else this
        }
        while(sourceDir != null) {
            val pjson = sourceDir.resolve("package.json").toFile()
            if(pjson.isFile) {
                project = ProjectPackage(pjson)
                // Look for the nearest jsconfig
                while(sourceDir != null) {
                    // This inner search starts at the package.json directory itself, so a jsconfig
                    // beside package.json wins over any above it.
                    val jsconfig = sourceDir.resolve("jsconfig.json").toFile()
                    if (jsconfig.isFile) {
                        this.jsconfig = JavaScriptConfig(jsconfig)
                        break
                    } else {
                        sourceDir = sourceDir.parent
                    }
                }
                // The search stops here even when no jsconfig was found.
                break
            } else {
                sourceDir = sourceDir.parent
            }
        }
    }

    /**
     * Null when no package.json was found; a missing jsconfig passes an explicit null, so no
     * jsconfig.json default is used.
     */
    fun getProjectConfig(
    ):ProjectConfig? = project?.let { pp ->
            val dir = pp.file.parentFile.toPath()
            val jsconf = jsconfig?.file?.toPath()
            ProjectConfig(dir, sourcePaths, pp.file.toPath(), jsconf)
        }
}
