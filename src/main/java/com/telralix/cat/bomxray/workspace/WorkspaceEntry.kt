/*
 * Pairs a skeleton class with its container and carries hierarchy sets for it that start empty and
 * are filled or replaced from outside.
 */
package com.telralix.cat.bomxray.workspace

import com.telralix.cat.bomxray.container.SkeletonContainer
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import java.util.function.Predicate

/**
 * A {@link Workspace} entry for a given {@link SkeletonClass}.
 */
class WorkspaceEntry(
  val container: SkeletonContainer,
  val klass: SkeletonClass
) {

  val supers = mutableSetOf<SkeletonClass>()
  /**
   * Starts empty and changes only by reassignment, unlike supers, which is mutated in place.
   */
  var allSupers: Set<SkeletonClass> = emptySet()

  val interfaces = mutableSetOf<SkeletonClass>()
  var allInterfaces: Set<SkeletonClass> = emptySet()

  var annotations: MutableSet<SkeletonClass> = mutableSetOf()

  var extenders: Collection<SkeletonClass> = mutableSetOf()
  var implementors: Collection<SkeletonClass> = mutableSetOf()

  override fun toString(): String {
    return "${javaClass.simpleName}(klass=${klass})}"
  }

  /**
   * Filters on every call and returns a new list of the matching methods.
   */
  fun findMethods(filter: Predicate<SkeletonMethod>): Collection<SkeletonMethod> {
    return klass.methods.filter { filter.test(it) }
  }
}
