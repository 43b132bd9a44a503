/*
 * Gathers the class names instantiated anywhere in the workspace, for use by RTA-style call
 * filtering.
 */
@file:JvmName("RTAKt")

package com.telralix.cat.bomxray.java.callflow

import com.telralix.cat.bomxray.java.skeleton.JavaMethod
import com.telralix.cat.bomxray.java.type.JavaClassType
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.workspace.Workspace

/**
 * Collects the names of all classes instantiated by Java methods in the workspace.
 */
internal fun computeInstantiatedClassNames(
  classNameFactory: ClassNameFactory,
  workspace: Workspace
): Set<ClassName> {
  // A set, so a class instantiated in many methods appears only once.
  val instantiatedClassNames = mutableSetOf<ClassName>()
  for (entry in workspace.entries.values) {
    for (method in entry.klass.methods) {
      // Methods that are not JavaMethod carry no instantiatedTypes here and are skipped.
      if (method is JavaMethod) {
        for (type in method.instantiatedTypes) {
          // Only class types are named. Any other kind of instantiated type is ignored.
          if (type is JavaClassType) {
            instantiatedClassNames.add(classNameFactory.create(type))
          }
        }
      }
    }
  }

  return instantiatedClassNames
}
