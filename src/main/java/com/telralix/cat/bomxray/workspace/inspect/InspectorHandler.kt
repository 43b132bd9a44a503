/*
 * Callback that receives a skeleton class extracted from a container entry.
 */
package com.telralix.cat.bomxray.workspace.inspect

import com.telralix.cat.bomxray.container.ContainerEntry
import com.telralix.cat.bomxray.skeleton.SkeletonClass

interface InspectorHandler
{
    fun handle(entry: ContainerEntry, klass: SkeletonClass)
}
