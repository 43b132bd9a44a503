/*
 * A stateful predicate that passes every (path, resolvers) pair until the first one whose
 * resolvers include ESModule or CommonJS and that is not a TypeScript .d.ts, .d.cts or .d.mts
 * path. That pair passes and all later ones fail, so each sequence needs its own instance.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

class ExportResolverFilter() : (Pair<String, Set<Resolver>>) -> Boolean {

    private var active = true

    override fun invoke(elt: Pair<String, Set<Resolver>>): Boolean {
        if (!active) {
            return active
        }

        if (elt.second.isEmpty()) {
            return active
        }

        // Example: ("a.d.ts",{TypeScript}), ("a.mjs",{ESModule}), ("b.cjs",{CommonJS}) give true,
        // true, false.
        if (elt.second.contains(Resolver.TypeScript) && d_ts_pattern.matches(elt.first)) {
            return active
        }

        if (elt.second.contains(Resolver.ESModule) || elt.second.contains(Resolver.CommonJS)) {
            active = false
            return true
        }
        return active
    }

    companion object {
        private val d_ts_pattern = Regex(".*\\.d\\.[cm]?ts$")
    }
}
