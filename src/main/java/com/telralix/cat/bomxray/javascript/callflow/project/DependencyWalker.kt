/*
 * Turns a parsed module's imports and re-exports into Dependency values and passes each one to the
 * consumer given at construction. addModule starts one esmResolve per specifier. esmResolve strips
 * or skips URL schemes, resolves relative paths against the importing file, and expands "#"
 * imports and jsconfig redirects by recursing on the new specifiers. Bare names are looked up in
 * node_modules. The projects map caches ProjectPackage objects by package.json file across all
 * calls on one walker, and results reach the caller only through the consumer.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleExport
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleImport
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleScope
import mu.KLogger
import mu.KotlinLogging
import java.io.File
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.nio.file.Path
import javax.xml.crypto.URIReferenceException
import kotlin.io.path.exists
import kotlin.io.path.isDirectory

class DependencyWalker(
    private val dependencyConsumer: (Dependency) -> Unit,
    val jsconfig: JavaScriptConfig? = null
) {

    /**
     * Keyed by package.json File and filled by packageResolve the first time a package.json is
     * found on disk, so later imports of the same package reuse that instance; entries are never
     * removed.
     */
    private val projects: MutableMap<File, ProjectPackage> = mutableMapOf()

    /**
     * An import uses CommonJS when its require flag is set and ESModule otherwise; only exports
     * with a source (export ... from) are followed, always as ESModule. Each specifier starts with
     * a fresh expansions set, so the cycle guard covers one chain of expansions only.
     */
    fun addModule(dependency: Dependency, module: ModuleScope) {
        val sourcePath = module.loadPath
        module.imports.forEach { moduleImport: ModuleImport ->
            val resolver = if (moduleImport.require) Resolver.CommonJS else Resolver.ESModule
            log.debug { "Add module import, dependency.path: ${dependency.path}, module: ${moduleImport.source}, resolver: $resolver" }
            esmResolve(dependency.package_, sourcePath, moduleImport.source, resolver, mutableSetOf())
        }
        module.exports.forEach { moduleExport: ModuleExport ->
            if (moduleExport.source != null) {
                log.debug { "Add module aggregating (export-import), dependency.path: ${dependency.path}, module: ${moduleExport.source}" }
                esmResolve(dependency.package_, sourcePath, moduleExport.source, Resolver.ESModule, mutableSetOf())
            }
        }
    }

    /**
     * Checks run in a fixed order: URL scheme first, then path-like specifiers, then "#" imports,
     * then jsconfig redirects, and bare package names last. A "#" expansion already in expansions
     * is dropped, which stops a self-referencing imports map from recursing forever.
     */
    private fun esmResolve(
        projectPackage: ProjectPackage?, source: Path, specifier: String, resolver: Resolver, expansions: MutableSet<String>
    ) {
        try {
            // A specifier with no scheme, or one URI cannot parse, falls through to the path and
            // package checks below.
            val url = URI(specifier)
            if (url.scheme != null) {
                when (url.scheme) {
                    "node" -> {
                        log.trace { "Skipping builtin node module $specifier" }
                        return
                    }

                    "file" -> {
                        val prefix = specifier.substring(url.scheme.length + 1)
                        val leadingSlashes = prefix.takeWhile { c -> c == '/' }.length
                        if (leadingSlashes >= 3) {
                            log.trace { "file: scheme with empty host in dependency $specifier peel off slashes and retry" }
                            esmResolve(projectPackage, source, prefix.substring(2), resolver, expansions)
                        } else if (leadingSlashes == 2) {
                            log.trace { "file: scheme with host in dependency $specifier skipped" }
                        } else {
                            esmResolve(projectPackage, source, prefix, resolver, expansions)
                        }
                        return
                    }

                    else -> {
                        log.trace { "Unhandled scheme: ${url.scheme} in dependency $specifier skipped" }
                        return
                    }
                }
            }
        } catch (e: MalformedURLException) {
            log.trace { "Unable to parse URL $specifier message ${e.message}" }
        } catch (e: URISyntaxException) {
            log.trace { "Unable to parse URL $specifier message ${e.message}" }
        } catch (e: URIReferenceException) {
            log.trace { "Unable to parse URL $specifier message ${e.message}" }
        }

        // Path specifier: resolve it relative to the importing file
        if (specifier.startsWith("/") || specifier.startsWith("./") || specifier.startsWith("../") || specifier == "." || specifier == "..") {
            // Resolvers from the source's file extension plus the import's resolver
            val resolvers = Resolver.fromFileExtension(source) + resolver
            // resolveSibling replaces the importing file's name, so "../lib/x" imported from
            // /p/src/a.js normalizes to /p/lib/x; no extension is added here.
            val url = source.resolveSibling(specifier).normalize()
            return enqueueDependency(
                specifier, resolver, source, Dependency(
                    basePath = url, package_ = projectPackage, resolvers = resolvers
                )
            )
        }

        // Package imports specifier ("#...")
        if (specifier.startsWith("#")) {
            if (projectPackage == null) {
                log.trace { "Cannot resolve imports (#..) specifier when no package.json" }
                return
            }

            // A null expansion means no match and ends resolution silently. The expansion is
            // resolved with package.json as the source, so a relative target such as "./src/x.js"
            // lands beside package.json.
            packageImportsResolve(projectPackage, source, specifier, resolver)?.let { expansion ->
                if (!expansions.contains(expansion)) {
                    expansions += expansion
                    esmResolve(projectPackage, projectPackage.file.toPath(), expansion, resolver, expansions)
                }
            }
        } else {
            // Any non-null result, even an empty list, ends resolution here: each redirected
            // specifier is resolved in turn and the node_modules lookup is not tried.
            jsconfig?.resolve(source, specifier)?.let { specifies: List<String> ->
                specifies.forEach { redirectSpecfier ->
                    esmResolve(projectPackage, source, redirectSpecfier, resolver, expansions)
                }
                return
            }
            // Bare specifier: look up the package and enqueue all of its entries
            packageResolve(source, specifier)
                ?.also { resolvedPackage: ResolvedPackage ->
                    val resolvers = Resolver.fromFileExtension(source) + resolver
                    // subPath is "." for a bare package name; each entry file chosen for it
                    // becomes its own Dependency.
                    val entries = resolvedPackage.package_.entries(resolvedPackage.subPath, resolvers)
                    val allEntries = entries.allEntries()
                    allEntries.forEach { subPath: String ->
                        addFile(specifier, resolver, source, resolvedPackage.package_, subPath, resolvers)
                    }
                }
        }
    }

    private class ResolvedPackage(val package_: ProjectPackage, val subPath: String)

    private fun packageResolve(source: Path, specified: String): ResolvedPackage? {
        log.trace { "Package resolve; source: $source, specified: $specified" }
        // If specified does not start with "@", the name is everything up to the first "/"

        val packageName: String = when {
            !specified.startsWith("@") -> specified.takeWhile { c -> c != '/' }

            else -> {
                if (!specified.contains("/")) {
                    invalidModuleSpecifier(source, specified)
                    return null
                }

                // Scoped package: name is specified up to the second "/" separator
                val separator1 = specified.indexOf('/')
                val separator2 = specified.indexOf('/', separator1 + 1)
                if (separator2 > 0) specified.substring(0, separator2) else specified
            }
        }

        // Empty name, a leading "." or a "\\" or "%" character make the specifier invalid
        if (packageName.isEmpty() || packageName.startsWith(".") || packageName.contains('\\') || packageName.contains('%')) {
            invalidModuleSpecifier(source, specified)
            return null
        }

        // packageSubPath is "." concatenated with specified after skipping name.
        val packageSubPath = "." + specified.substring(packageName.length)

        // Walk up the parent folders looking for node_modules/<packageName>/package.json
        var path: Path? = source.parent
        /**
         * The nearest node_modules that holds the package wins, searching from the importing
         * file's folder upward; the loop ends once the filesystem root has been tried.
         */
        while (path != null) {
            val nodeModulesPath = path.resolve("node_modules")

            if (nodeModulesPath.exists()) {
                // check throws IllegalStateException, which esmResolve does not catch, so it
                // reaches addModule's caller.
                check(nodeModulesPath.isDirectory()) { "Not expecting to find a node_modules that is not a directory: $nodeModulesPath" }

                val packagePath = nodeModulesPath.resolve(packageName)
                val packageJsonPath = packagePath.resolve("package.json").toFile()

                // The cache is consulted before the disk, so a package.json already known is not
                // checked for existence again.
                var projectPackage = projects.get(packageJsonPath)
                if (projectPackage == null && packageJsonPath.exists()) {
                    projectPackage = ProjectPackage(packageJsonPath, true)
                    projects.put(packageJsonPath, projectPackage)
                }

                if (projectPackage != null) {
                    log.trace { "Found project $packageJsonPath and subpath: $packageSubPath" }
                    return ResolvedPackage(projectPackage, packageSubPath)
                }
            }

            // Continue with the parent folder
            path = path.parent
        }

        /**
         * The list only selects which trace message is written; the result is null either way.
         */
        if (internalNodePackageNames.contains(specified)) {
            log.trace { "Skipping not found dependency, seems like an internal node package: $specified" }
        } else {
            log.trace { "Project for dependency $specified does not exist" }
        }
        return null
    }

    /**
     * Rejects "#" alone and "#/..." keys, then matches against the package's imports using the
     * import's resolver plus the package type, setOfNotNull dropping a missing type.
     */
    private fun packageImportsResolve(projectPackage: ProjectPackage?, source: Path, matchKey: String, resolver: Resolver): String? {
        // matchKey exactly "#" or starting with "#/" is invalid
        if (matchKey.length <= 1 || matchKey.get(1) == '/') {
            invalidModuleSpecifier(source, matchKey)
            return null
        }

        if (projectPackage == null) {
            importsNotDefined(projectPackage, source, matchKey)
            return null
        }

        return projectPackage.importsMatch(matchKey, setOfNotNull(resolver, projectPackage.type))
    }

    private fun importsNotDefined(projectPackage: ProjectPackage?, source: Path, specified: String) {
        if (projectPackage != null && projectPackage.name != null) {
            log.warn { "Imports not defined in: ${projectPackage.name}, module specifier $specified in $source" }
        } else {
            log.warn { "Imports not defined, no package, module specifier $specified in $source" }
        }
    }

    private fun invalidModuleSpecifier(source: Path, specified: String) {
        log.warn { "Invalid module specifier $specified in $source" }
    }

    /**
     * specifier, resolver and source serve only the trace message; the consumer receives just the
     * Dependency.
     */
    private fun enqueueDependency(specifier: String, resolver: Resolver, source: Path, dependency: Dependency) {
        log.trace { "Enqueue dependency '$specifier', resolver: $resolver, import found in: $source" }
        dependencyConsumer(dependency)
    }

    private fun addFile(
        specifier: String,
        resolver: Resolver,
        source: Path,
        resolvedPackage: ProjectPackage,
        subPath: String,
        resolvers: Set<Resolver>
    ) {
        // Entry subpaths are taken relative to package.json: "./lib/index.js" from
        // node_modules/pkg/package.json becomes node_modules/pkg/lib/index.js.
        val basePath = resolvedPackage.file.toPath()
        val entryPath = basePath.resolveSibling(subPath).normalize()

        return enqueueDependency(
            specifier, resolver, source, Dependency(
                basePath = entryPath, package_ = resolvedPackage, resolvers = resolvers
            )
        )
    }

    companion object {
        private val log: KLogger = KotlinLogging.logger {}

        /**
         * Consulted only when a bare specifier is found in no node_modules, and only to pick a log
         * message. It matches the whole specifier, so "fs/promises" does not match "fs".
         */
        private val internalNodePackageNames = listOf(
            "assert",
            "async_hooks",
            "buffer",
            "bufferutil",
            "child_process",
            "cluster",
            "console",
            "constants",
            "crypto",
            "dgram",
            "dns",
            "events",
            "fs",
            "http",
            "http2",
            "https",
            "inspector",
            "i18next",
            "net",
            "os",
            "path",
            "process",
            "querystring",
            "readline",
            "repl",
            "stream",
            "string_decoder",
            "tls",
            "tty",
            "udp4",
            "url",
            "utf-8-validate",
            "util",
            "v8",
            "vm",
            "worker_threads",
            "zlib"
        )
    }
}
