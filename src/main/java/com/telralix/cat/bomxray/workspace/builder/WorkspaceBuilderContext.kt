package com.telralix.cat.bomxray.workspace.builder

import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.workspace.WorkspaceEntry
import java.util.concurrent.ConcurrentHashMap

/**
 * What a [WorkspaceBuilder] gathers while its tasks run; shared by the tasks through their attributes.
 */
class WorkspaceBuilderContext {
    /**
     * The classes read from the containers, by name; the first class read of a name is kept.
     */
    val entries: MutableMap<ClassName, WorkspaceEntry> = ConcurrentHashMap()

    /**
     * Classes the entries refer to as supers, interfaces or owners of invoked methods.
     */
    val referenced: MutableSet<ClassName> = ConcurrentHashMap.newKeySet()

    /**
     * The referenced classes that are used as interfaces.
     */
    val interfaces: MutableSet<ClassName> = ConcurrentHashMap.newKeySet()
}
