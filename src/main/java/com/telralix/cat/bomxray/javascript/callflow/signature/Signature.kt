/*
 * Represents a function signature as a path of scope names. toString joins the names with slashes
 * and adds "()" to the last one, and create parses that text back.
 */
package com.telralix.cat.bomxray.javascript.callflow.signature

import com.telralix.cat.bomxray.javascript.callflow.workspace.NamedScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.ScopeName

data class Signature(val path: List<ScopeName>) {
    /**
     * The last element of path; List.last() throws NoSuchElementException if path is empty.
     */
    val functionName get() = path.last()

    override fun toString(): String {
        return path.mapIndexed { i, s ->
            if(i == path.size - 1) {
                "$s()"
            } else {
                s
            }
        }.joinToString("/")
    }

    companion object {
        fun create(fromName: String): Signature {
            val components = fromName.split("/")
            if (components.isEmpty()) {
                throw IllegalArgumentException("Signature must not be empty: $fromName")
            }

            // Example: "a/b/run()" splits into a, b and run(), and only the last part has its
            // parameter list removed, giving run.
            return Signature(components.mapIndexed { i, s ->
                NamedScope.create(if (i == components.size - 1) withoutParens(s) else s)
            })
        }

        fun withoutParens(s: String): String {
            val parameterStart = s.lastIndexOf("(")
            // A '(' at index 0 does not count as a parameter start, so "(x)" comes back unchanged
            // while "f(x)" becomes "f".
            return if (parameterStart > 0) {
                s.substring(0, parameterStart)
            } else {
                s
            }
        }
    }
}
