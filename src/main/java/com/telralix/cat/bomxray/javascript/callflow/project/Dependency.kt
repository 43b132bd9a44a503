/*
 * Finds the on-disk entry file of a JavaScript or TypeScript dependency from a base path and the
 * active module resolvers. Construction runs loadPath, which calls the recursive resolvePath; when
 * nothing resolves, path falls back to basePath. resolvePath accepts an existing file with a known
 * extension, otherwise probes sibling files, then a nested package.json main module, then an index
 * file. Equality and hashing use only the resolved path, so two dependencies reaching the same
 * file are equal.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

import com.telralix.cat.bomxray.common.path.canonical
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import mu.KotlinLogging

class Dependency(val basePath: Path, val package_: ProjectPackage?, val resolvers: Set<Resolver>) {

    /**
     * Computed during construction, which touches the file system; equals and hashCode depend on
     * it.
     */
    val path: Path = loadPath() ?: basePath

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Dependency

        if (path != other.path) return false

        return true
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun toString(): String {
        return ToStringBuilder.create(this)
            .add("path", path)
            .toString()
    }

    fun loadPath(): Path? = resolvePath(basePath, mutableSetOf())

    fun resolvePath(currentPath: Path, seen: MutableSet<Path>): Path? {
        // Returns the first existing sibling file named like path with one of the given extensions
        fun tryExtensions(extensions: List<String>, path: Path): Path? {
            // Only a known extension is stripped, so "lib.min" keeps its stem and the probe checks
            // "lib.min.js".
            val filename = stripExtension(path.fileName.toString())

            for (extension in extensions) {
                val filePath = path.resolveSibling("$filename.$extension").normalize()
                if (filePath.isRegularFile()) {
                    return filePath.canonical
                }
            }

            return null
        }

        // An existing file with an extension is returned as is only if the extension is accepted;
        // "a.json" yields null without probing siblings.
        if (currentPath.extension.isNotEmpty() && currentPath.isRegularFile()) {
            if (!ALL_EXTENSIONS.any { it == currentPath.extension }) {
                log.trace { "Not loading '$currentPath' as extension is not accepted" }
                return null
            }

            return currentPath.canonical
        }

        // Probe order follows this list; with resolvers TypeScript and CommonJS it is js, jsx,
        // cjs, ts, tsx, d.ts, cts.
        val extensions = buildList {
            addAll(listOf("js", "jsx"))

            if (Resolver.CommonJS in resolvers) {
                add("cjs")
            }

            if (Resolver.ESModule in resolvers) {
                add("mjs")
            }

            if (Resolver.TypeScript in resolvers) {
                addAll(listOf("ts", "tsx", "d.ts"))

                if (Resolver.CommonJS in resolvers) {
                    add("cts")
                }

                if (Resolver.ESModule in resolvers) {
                    add("mts")
                }
            }
        }.toList().ifEmpty { ALL_EXTENSIONS }

        tryExtensions(extensions, currentPath)?.let { return it }

        if (currentPath.isDirectory()) {
            val subPackagePath = currentPath.resolve("package.json").normalize().toFile()

            if (subPackagePath.isFile) {
                val subPackage = ProjectPackage(subPackagePath)

                log.debug { "Found local $subPackagePath resolving based on $resolvers" }

                val entries = subPackage.entries(".", resolvers)
                entries.mainModule?.let { path ->
                    currentPath.resolve(path).canonical
                }?.let { entry ->
                    log.debug { "Found internal $subPackagePath resolved it to $entry" }

                    // seen records entries already followed, so a package.json pointing back to a
                    // visited entry ends the recursion and falls through to the index probe.
                    if (!seen.contains(entry)) {
                        seen.add(entry)

                        return resolvePath(entry, seen)
                    }

                    log.debug { "Circular reolved path via internal package.json $seen" }
                } ?: log.debug { "Found internal $subPackagePath no entry points (for $resolvers)" }
            }

            tryExtensions(extensions, currentPath.resolve("index"))?.let { return it }
        }

        log.debug { "Not loading '$currentPath' as it does not exist or extension not allowed for $resolvers" }

        return null
    }

    companion object {
        private val log = KotlinLogging.logger { }

        val ALL_EXTENSIONS = listOf("js", "ts", "mjs", "cjs", "mts", "cts", "jsx", "tsx", "d.ts")

        /**
         * ".d.ts" is checked first because lastIndexOf would strip only "ts", turning "types.d.ts"
         * into "types.d" instead of "types".
         */
        fun stripExtension(filename: String): String {
            if (filename.contains(".")) {
                if (filename.endsWith(".d.ts")) {
                    return filename.substring(0, filename.length - 5)
                } else {
                    val lastDotIndex = filename.lastIndexOf(".")
                    val extension = filename.substring(lastDotIndex + 1)

                    if (ALL_EXTENSIONS.any { it == extension }) {
                        return filename.substring(0, lastDotIndex)
                    }
                }
            }

            return filename
        }
    }
}
