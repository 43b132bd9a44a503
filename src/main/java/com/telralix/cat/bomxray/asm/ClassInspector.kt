/*
 * Turns class file entries of a container into SkeletonClass values. Each entry's bytes go to
 * ClassNodeFactory, which parses them into an ASM ClassNode, and ClassFactory then converts that
 * node.
 */
package com.telralix.cat.bomxray.asm

import com.telralix.cat.bomxray.asm.skeleton.ClassFactory
import com.telralix.cat.bomxray.container.ContainerEntry
import com.telralix.cat.bomxray.container.ContainerEntryType
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.workspace.inspect.InspectorSupport

/**
 * Reads class file entries into [SkeletonClass]es.
 */
class ClassInspector(
    private val classNodeFactory: ClassNodeFactory,
    private val classFactory: ClassFactory,
) : InspectorSupport() {
    /**
     * Only entries typed CLASS are taken; extract expects to be called only for those.
     */
    override fun accept(entry: ContainerEntry): Boolean = entry.type == ContainerEntryType.CLASS

    /**
     * The whole entry is read into memory. A parse failure is not caught here, so it passes to the
     * caller.
     */
    override fun extract(entry: ContainerEntry): SkeletonClass = classFactory.apply(classNodeFactory.create(entry.bytes.read()))
}
