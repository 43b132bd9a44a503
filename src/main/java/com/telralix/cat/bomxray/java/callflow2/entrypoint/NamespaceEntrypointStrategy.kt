/*
 * Base strategy that restricts methods to classes whose namespace matches a configured list of
 * patterns. Assigning namespaces rebuilds the matchers, one per pattern. Subclasses call within
 * inside their class filters, and the default create keeps every non-abstract, non-synthetic
 * method of matching classes of any kind.
 */
package com.telralix.cat.bomxray.java.callflow2.entrypoint

import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceClass
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod

open class NamespaceEntrypointStrategy : EntrypointStrategy {
    var namespaces: List<String> = emptyList()
        set(value) {
            field = value
            matchers = namespaces.map { pattern ->
                if (RegexMatcher.isRegex(pattern)) {
                    RegexMatcher.create(pattern)
                } else {
                    PrefixMatcher(pattern)
                }
            }
        }

    private var matchers: List<NamespaceMatcher> = emptyList()

    protected fun WorkspaceClass.within(namespaces: List<String>): Boolean {
        // The argument is only tested for emptiness; the actual matching uses the matchers built
        // from the property.
        if (namespaces.isEmpty()) {
            // empty means unrestricted
            return true
        }

        // Slashes become dots, so com/a is matched as com.a. A class with no namespace is never
        // within a non-empty list.
        val classNamespace = name.namespace
            ?.replace("/", ".") ?: return false

        for (matcher in matchers) {
            if (matcher.match(classNamespace)) return true
        }

        return false
    }

    override fun create(
        workspace: Workspace2,
    ): Set<WorkspaceMethod> =
        workspace
            .methods(
                classFilter = { cls -> cls.within(namespaces) },
                methodFilter = { method ->
                    !(method.qualifiers.hasAny("abstract", "synthetic"))
                },
            ).toSet()
}
