/*
 * Finds Java program entrypoints: methods named main in namespace-matched classes that are public
 * and static, neither abstract nor synthetic, and whose descriptor takes one String array and
 * returns void. The expected name and descriptor are built once per create call and then compared
 * by equality against each method.
 */
package com.telralix.cat.bomxray.java.callflow2.entrypoint

import com.telralix.cat.bomxray.java.callflow2.workspace2.Workspace2
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod
import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethodDescriptor
import com.telralix.cat.bomxray.java.callflow2.workspace2.getAtomized
import com.telralix.cat.bomxray.java.callflow2.workspace2.getMethodName
import com.telralix.cat.bomxray.java.type.JavaArrayType
import com.telralix.cat.bomxray.java.type.JavaString
import com.telralix.cat.bomxray.java.type.JavaVoidType

class JavaMainEntrypointStrategy : NamespaceEntrypointStrategy() {
    override fun create(workspace: Workspace2): Set<WorkspaceMethod> {
        val methodName = "main".getMethodName()
        // descriptor of main(String[]): void
        val methodDescriptor =
            WorkspaceMethodDescriptor(
                listOf(JavaArrayType(JavaString, 1)).getAtomized(),
                JavaVoidType.getAtomized(),
            )

        return workspace
            .methods(
                classFilter = { cls -> cls.within(namespaces) },
                methodFilter = { method ->
                    !method.qualifiers.hasAny("abstract", "synthetic") &&
                        method.qualifiers.hasAll("public", "static") &&
                        methodName == method.name &&
                        methodDescriptor == method.descriptor
                },
            ).toSet()
    }

    override fun toString() = "JAVA_MAIN$namespaces"
}
