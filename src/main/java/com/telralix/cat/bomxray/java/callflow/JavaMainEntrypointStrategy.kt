/*
 * Finds Java main methods in the workspace's configured namespaces to use as call-graph entry
 * points. It filters entries by namespace and methods by qualifiers, name and descriptor through
 * an EntrypointBuilder.
 */
package com.telralix.cat.bomxray.java.callflow

import com.telralix.cat.bomxray.callflow.EntrypointBuilder
import com.telralix.cat.bomxray.callflow.NamespaceEntrypointStrategy
import com.telralix.cat.bomxray.java.type.JavaArrayType
import com.telralix.cat.bomxray.java.type.JavaString
import com.telralix.cat.bomxray.java.type.JavaVoidType
import com.telralix.cat.bomxray.skeleton.MethodDescriptor
import com.telralix.cat.bomxray.skeleton.MethodName
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import com.telralix.cat.bomxray.workspace.Workspace

class JavaMainEntrypointStrategy : NamespaceEntrypointStrategy() {

  override fun create(workspace: Workspace): Set<SkeletonMethod> {
    val methodName = MethodName("main")
    // public static void main(String[])
    val methodDescriptor = MethodDescriptor(listOf(JavaArrayType(JavaString, 1)), JavaVoidType)

    return EntrypointBuilder(workspace).apply {
      // Only workspace entries within this strategy's namespaces are searched.
      entries = { it.within(namespaces) }
      // A method must match all four conditions. It must have both public and static, and neither
      // abstract nor synthetic. Its name must equal "main", and it must take exactly one
      // one-dimensional String array and return void.
      methods = { method ->
        val qualifiers = method.qualifiers
        !qualifiers.hasAny("abstract", "synthetic") &&
            qualifiers.hasAll("public", "static") &&
            methodName == method.name &&
            methodDescriptor == method.descriptor
      }
    }.build().toSet()
  }

  /**
   * The namespaces' own string form follows the JAVA_MAIN label directly.
   */
  override fun toString() = "JAVA_MAIN$namespaces"
}
