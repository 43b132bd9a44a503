/*
 * Reads one package.json and resolves the entry files a package exposes, following Node's rules
 * for exports, imports and conditions. entries and importsMatch both end in match. match finds the
 * target of a key and flattens it with trails into condition and path pairs. It then keeps the
 * pairs whose conditions the caller's resolvers allow, and ExportResolverFilter chooses among
 * them.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File

/**
 * A `package.json` file: name, module type, entry points and `imports` map. [dependency] marks a package found under
 * node_modules.
 */
class ProjectPackage(val file: File, val dependency: Boolean = false) {
    /**
     * The file is parsed once, at construction, so a missing or malformed file throws from the
     * constructor.
     */
    private val json: JsonNode = mapper.readTree(file)

    val name: String? = json.path("name").textValue()

    val type: Resolver? = json.path("type").textValue()?.let(Resolver::fromType)

    /**
     * Entries of [subPath] ("." or "./sub") under the [resolvers]: the targets `exports` maps it to, else `main` (or
     * index.js) for "." and the sub path itself for others. The main module is `module` when ESM is asked for.
     */
    fun entries(subPath: String, resolvers: Set<Resolver>): Entries {
        val main = json.path("main").textValue()
        // When ESM is asked for and there is no module field, the main module falls back to main.
        val mainModule = if (Resolver.ESModule in resolvers) json.path("module").textValue() ?: main else main
        val exports = json.get("exports")
        val defaults = when {
            exports != null -> match(exportsMap(exports), subPath, resolvers)
            // Without exports or main, the root entry is index.js.
            subPath == "." -> listOf(mainModule ?: "index.js")
            else -> listOf(subPath)
        }
        // Only the root entry carries the browser field and the types (or typings) file.
        return if (subPath != ".") Entries(resolvers, mainModule, defaults)
        else Entries(resolvers, mainModule, defaults, listOfNotNull(json.path("browser").textValue()),
            (json.get("types") ?: json.get("typings"))?.textValue())
    }

    /**
     * The first target of [key] in the `imports` map under the [conditions], as Node's PACKAGE_IMPORTS_RESOLVE finds it.
     */
    fun importsMatch(key: String, conditions: Set<Resolver>): String? =
        json.get("imports")?.let { match(it, key, conditions).firstOrNull() }

    /**
     * A string, an array or a map of conditions stands for the "." entry.
     */
    private fun exportsMap(exports: JsonNode): JsonNode =
        if (exports.isObject && exports.fieldNames().asSequence().all { it.startsWith(".") }) exports
        else mapper.createObjectNode().set(".", exports)

    /**
     * Targets of [key] in [map], by exact key or else the `*` pattern key of the longest prefix, whose conditions
     * the [resolvers] meet, up to the first one for import or require; a `*` in a target takes the matched part.
     */
    private fun match(map: JsonNode, key: String, resolvers: Set<Resolver>): List<String> {
        // Set by the pattern branch to the text the `*` stood for; it stays empty for an exact
        // key.
        var star = ""
        val target = map.get(key) ?: map.fieldNames().asSequence()
            .filter { it.count { c -> c == '*' } == 1 && key.length >= it.length }
            .filter { key.startsWith(it.substringBefore('*')) && key.endsWith(it.substringAfter('*')) }
            .maxByOrNull { it.indexOf('*') }
            ?.let { pattern ->
                star = key.substring(pattern.indexOf('*'), key.length - pattern.substringAfter('*').length)
                map.get(pattern)
            }
            ?: return emptyList()
        val filter = ExportResolverFilter()
        // A trail passes when every condition on it except default is among the resolvers, so a
        // trail that has only default always passes.
        return trails(target, ExportsTrail())
            .filter { trail -> (trail.resolvers - Resolver.Default).all { it in resolvers } }
            .map { trail -> Pair(trail.pattern!!, trail.resolvers.toSet()) }
            .filter(filter)
            .map { it.first.replace("*", star) }
    }

    /**
     * Flattens a target into trails of conditions and path, in declaration order. A null target and conditions
     * other than Node's are left out.
     */
    private fun trails(target: JsonNode, trail: ExportsTrail): List<ExportsTrail> = when {
        // The trail is cloned before the path is added, so sibling branches do not share
        // conditions.
        target.isTextual -> listOf(trail.clone().addPattern(target.textValue()))
        target.isArray -> target.flatMap { trails(it, trail) }
        // A node condition adds nothing to the trail, and a condition outside the table drops its
        // whole branch.
        target.isObject -> target.fields().asSequence().flatMap { (condition, value) ->
            if (condition == "node") trails(value, trail)
            else conditions[condition]?.let { trails(value, trail.clone().addResolver(it)) } ?: emptyList()
        }.toList()
        else -> emptyList()
    }

    companion object {
        private val mapper = ObjectMapper()

        /**
         * Maps Node's condition keys to resolvers. Default stays on trails but is ignored when
         * trails are checked against the caller's resolvers.
         */
        private val conditions = mapOf(
            "import" to Resolver.ESModule,
            "require" to Resolver.CommonJS,
            "types" to Resolver.TypeScript,
            "default" to Resolver.Default,
        )
    }
}
