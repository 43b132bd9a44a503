/*
 * Derives container and class lists from workspace entries on each read.
 */
package com.telralix.cat.bomxray.workspace

import com.telralix.cat.bomxray.container.SkeletonContainer
import com.telralix.cat.bomxray.skeleton.SkeletonClass

/**
 * Keeps the first container seen for each id.
 */
val Workspace.containers: List<SkeletonContainer>
  get() = entries.values.map { it.container }.distinctBy { it.id }

val Workspace.classes: List<SkeletonClass>
  get() = entries.values.map { it.klass }
