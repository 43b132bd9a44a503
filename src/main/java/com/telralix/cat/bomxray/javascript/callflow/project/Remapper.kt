/*
 * Turns one jsconfig "paths" entry into a prefix matcher: the key must be a prefix ending in a
 * single trailing "*", and each target a prefix, one "*", and an optional suffix. Targets that
 * don't fit are dropped, and a key that doesn't fit or keeps no targets yields no Remapper.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

import mu.KotlinLogging

//
// Holds a prefix pattern ending in a "*" wildcard and the prefix/suffix pairs
// that the wildcard part of a matching specifier is substituted into.
class Remapper private constructor(
    val startPattern: String,
    val replacements: List<Pair<String, String>>
){
    fun matchSpecifier(pattern: String): List<String>? {
        if(pattern.startsWith(startPattern)) {
            val wildPart = pattern.substring(startPattern.length)
            return replacements.map { remap ->
                "${remap.first}$wildPart${remap.second}"
            }
        } else return null
    }
    companion object {
        /**
         * Keys and targets may contain only word characters, "_", "/", "-", ".", "$", "@" and "~".
         */
        val fileKeyPattern : String = "[\\w\\_/\\-\\.\\$@~]"
        /**
         * The "+" requires at least one character before the "*", so a bare "*" key is rejected,
         * as is any text after the "*".
         */
        val keyPattern = "^($fileKeyPattern+)\\*$".toRegex()
        val replacePattern = "^($fileKeyPattern+)\\*($fileKeyPattern*)$".toRegex()
        private val log = KotlinLogging.logger {}

        fun createInstance(key: String, replacements: List<String>): Remapper? {
            keyPattern.matchEntire(key)?.let { matchResult ->
                val matchPrefix = matchResult.groups[1]?.value
                val substs = replacements.mapNotNull { replacement ->
                    val groups = replacePattern.matchEntire(replacement)?.groups
                    if (groups != null) Pair(groups[1]?.value ?: "", groups[2]?.value ?: "") else null
                }
                return if (matchPrefix != null && substs.size>0) {
                    Remapper(matchPrefix,substs)
                } else {
                    log.trace { "Remapper could not make $key to $replacements"}
                    null
                }
            }
            // Reached only when the key fails keyPattern.
            return null
        }
    }
}
