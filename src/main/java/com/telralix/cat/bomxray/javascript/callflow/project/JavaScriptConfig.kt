package com.telralix.cat.bomxray.javascript.callflow.project

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.json.JsonReadFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.json.JsonMapper
import mu.KotlinLogging
import java.io.File
import java.nio.file.Path

//
// This class loads individual jsconfig files, and can then resolve specifiers
// through the "paths" remaps found in those files to paths relative to the
// source file that uses them.
//
// These are used to map specifiers to their final "URL" that identifies the source
// of the module.
//
class JavaScriptConfig(val file: File, ) {
    val remaps: MutableList<Remapper> = mutableListOf()
    val basePath: Path
    init {
        log.trace { "creating JavaScriptConfig" }
        // Defaults to the config's own directory when compilerOptions has no baseUrl.
        var baseUrl = "."
        // Comments are allowed because jsconfig files commonly contain them; strict JSON parsing
        // would reject such files.
        val factory = JsonFactory.builder()
            .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
            .build()
        val objectMapper: ObjectMapper = JsonMapper.builder(factory).build()
        val jsonNode = objectMapper
            .readTree(file)
        val compilerOptions = jsonNode.get("compilerOptions")
        if (compilerOptions != null && compilerOptions.isObject) {
            compilerOptions.get("baseUrl")?.let { baseUrl = it.asText() }
            compilerOptions.get("paths")?.let {
                    paths ->
                paths.fieldNames().forEach { name ->
                    val remapsToObject = paths.get(name)
                    // A "paths" entry that is not an array is skipped, and non-text elements
                    // inside an array are dropped.
                    if (remapsToObject.isArray) {
                        val remapsTo = mutableListOf<String>()
                        remapsToObject.elements().forEach { remap ->
                            if (remap.isTextual) {
                                val s = remap.asText()
                                remapsTo.add(s)
                            }
                        }
                        // A key or target without a single trailing "*" pattern yields no
                        // remapper, so that entry is logged and ignored.
                        val remapper = Remapper.createInstance(name, remapsTo)
                        if (remapper != null) {
                            remaps.add(remapper)
                        } else {
                            log.info { "Could not create remapper file: $file: from $name to $remapsTo" }
                        }
                    }
                }
            }
            if (remaps.size == 0) log.trace { "No remaps found in $file" }
        } else {
            log.trace { "No compilerOptions field in $file" }
        }
        // Relative baseUrl values resolve against the config's directory, e.g. "src" in
        // /app/jsconfig.json gives /app/src.
        basePath = this.file
            .parentFile
            .toPath()
            .resolve(baseUrl)
    }

    //
    // Maps a specifier through the configured remaps to paths relative to the
    // directory of the source file, or null when no remap matches.
    fun resolve(source: Path, specifier: String): List<String>? = remaps.mapNotNull { remap -> remap.matchSpecifier(specifier) }
        .let {
            when {
                // All matching remaps contribute, so a specifier may resolve to several candidate
                // paths, in remap order.
                it.isNotEmpty() -> it.flatten()
                    .map { module ->
                        "./${source.parent.relativize(basePath.resolve(module))}"
                    }
                else -> null
            }
        }
        ?.also { log.trace { "JS config resolves from source file $source using $specifier to $it" } }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
