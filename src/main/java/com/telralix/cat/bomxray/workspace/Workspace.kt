/*
 * Holds the classes of one or more containers keyed by class name, along with namespace, phantom
 * and hierarchy indexes, and answers lookups over them. Queries resolve a name through entry,
 * which throws IllegalStateException when the name is absent, then walk that entry's own hierarchy
 * collections.
 */
package com.telralix.cat.bomxray.workspace

import com.google.common.collect.Multimap
import com.telralix.cat.bomxray.skeleton.ClassKinds
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.PhantomClass
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import java.util.function.Predicate
import mu.KLogger
import mu.KotlinLogging

/**
 * A workspace of related container(s).
 */
class Workspace(
  val entries: Map<ClassName, WorkspaceEntry>,
  val namespaces: Multimap<String, SkeletonClass>,
  val phantoms: Collection<PhantomClass>,
  val extenders: Multimap<ClassName, SkeletonClass>,
  val implementors: Multimap<ClassName, SkeletonClass>
) {

  fun findEntries(filter: Predicate<WorkspaceEntry>): Sequence<WorkspaceEntry> {
    return entries.values.asSequence().filter { filter.test(it) }
  }

  fun entry(className: ClassName): WorkspaceEntry {
    return entries[className] ?: error("Missing entry for: $className")
  }

  //
  // Queries
  //

  fun descendantsOf(className: ClassName): Sequence<SkeletonClass> {
    log.trace { "Descendants of: $className" }
    val entry = entry(className)
    // interfaces are descended by implementors, classes by extenders
    return if (entry.klass.kind == ClassKinds.INTERFACE_KIND) {
      entry.implementors.asSequence()
    } else {
      entry.extenders.asSequence()
    }
  }

  fun assignableTo(className: ClassName): Sequence<SkeletonClass> {
    log.trace { "Assignable to: $className" }
    val entry = entry(className)
    // The class itself comes first, then its descendants; for an interface X with implementors A
    // and B this yields X, A, B, in the order the implementors collection iterates.
    return sequenceOf(entry.klass) + descendantsOf(className)
  }

  companion object {
    private val log: KLogger = KotlinLogging.logger {}
  }
}
