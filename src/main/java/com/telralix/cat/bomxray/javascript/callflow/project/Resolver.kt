/*
 * Names the module systems a source file can be resolved under, chosen either from a package.json
 * "type" value or from the file extension.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

import java.nio.file.Path
import kotlin.io.path.extension

enum class Resolver {
    CommonJS,
    ESModule,
    TypeScript,
    Default;

    companion object {
        fun fromType(type: String): Resolver? = when (type) {
            "module" -> ESModule
            "commonjs" -> CommonJS
            else -> null
        }

        /**
         * Plain "js", "jsx" and any unlisted extension give an empty set.
         */
        fun fromFileExtension(path: Path): Set<Resolver> = when (path.extension) {
            "mjs" -> setOf(ESModule)
            "cjs" -> setOf(CommonJS)
            "ts" -> setOf(TypeScript)
            "cts" -> setOf(TypeScript, CommonJS)
            "mts" -> setOf(TypeScript, ESModule)
            "tsx" -> setOf(TypeScript)
            else -> emptySet()
        }
    }
}
