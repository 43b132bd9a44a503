/*
 * Builds the workspace in two stages: tasks on a fixed thread pool fill a shared
 * WorkspaceBuilderContext, then resolve links what they gathered. The tasks scan each container
 * through the inspectors into entries keyed by class name, set up a method body cache, and record
 * every class named as a super, an interface or the owner of an invoked method. Resolve makes
 * phantoms for names that have no entry, links each entry to its direct supers and interfaces,
 * computes the transitive sets once per entry, and indexes extenders, implementors and namespaces.
 */
package com.telralix.cat.bomxray.workspace.builder

import com.google.common.cache.CacheBuilderSpec
import com.google.common.collect.LinkedHashMultimap
import com.telralix.cat.bomxray.bone.bonesOrNull
import com.telralix.cat.bomxray.common.task.Task
import com.telralix.cat.bomxray.common.task.TaskAttributes
import com.telralix.cat.bomxray.common.task.TaskContext
import com.telralix.cat.bomxray.common.task.TaskManager
import com.telralix.cat.bomxray.container.Container
import com.telralix.cat.bomxray.container.ContainerEntry
import com.telralix.cat.bomxray.container.ContainerScanner
import com.telralix.cat.bomxray.container.ContainerVisitor
import com.telralix.cat.bomxray.container.SkeletonContainer
import com.telralix.cat.bomxray.skeleton.ClassKinds
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.InvokeKinds
import com.telralix.cat.bomxray.skeleton.PhantomClass
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.workspace.Workspace
import com.telralix.cat.bomxray.workspace.WorkspaceEntry
import com.telralix.cat.bomxray.workspace.inspect.Inspector
import com.telralix.cat.bomxray.workspace.inspect.InspectorHandler
import com.telralix.cat.bomxray.workspace.inspect.InspectorManager
import java.util.concurrent.Executors
import mu.KotlinLogging

/**
 * Builds a [Workspace] of the classes that the inspectors read from the containers, on [threadCount] threads.
 * Classes that these refer to (supers, interfaces, owners of invoked methods) but no container holds become
 * phantoms in the container [PHANTOM], so every class the workspace names has an entry.
 */
class WorkspaceBuilder(private val classNameFactory: ClassNameFactory) {
    private val containers = mutableListOf<Container>()
    private val inspectors = mutableListOf<Inspector>()
    /**
     * Passed straight to newFixedThreadPool in build, which throws IllegalArgumentException for
     * values below 1.
     */
    private var threadCount = 1

    /**
     * Each configuration method returns the builder, so calls chain before build.
     */
    fun container(container: Container) = apply { containers += container }

    fun inspector(inspector: Inspector) = apply { inspectors += inspector }

    fun threadCount(threadCount: Int) = apply { this.threadCount = threadCount }

    fun build(): Workspace {
        // A fresh context per call, so a second build on the same builder starts from empty
        // entries and references.
        val context = WorkspaceBuilderContext()
        val inspector = InspectorManager(inspectors)
        val executor = Executors.newFixedThreadPool(threadCount)
        try {
            // The item lists are given as lambdas, so the entries list for the third task is read
            // only when that task runs, not when it is registered.
            TaskManager.Builder()
                .executor(executor)
                .attributes(TaskAttributes().apply { put(context) })
                .task(forEach({ containers }) { scan(it, inspector, context) })
                // bodies are built once and kept while memory allows, for the invokes read here and by the call graph
                .task(MethodBodyCacheTask(GuavaMethodBodyCache(CacheBuilderSpec.parse("softValues"))))
                .task(forEach({ context.entries.values.toList() }) { refer(it.klass, context) })
                .build()
                .run()
        }
        finally {
            // a failed run leaves the executor running
            executor.shutdown()
        }
        return resolve(context)
    }

    /**
     * A task that runs the [action] for each of the [items] as a subtask.
     */
    private fun <T> forEach(items: () -> Iterable<T>, action: (T) -> Unit) = object : Task {
        // Each item is submitted as its own subtask, so items of one task can run in parallel on
        // the pool.
        override fun run(context: TaskContext) = items().forEach { item ->
            context.submit(object : Task {
                override fun run(context: TaskContext) = action(item)
            })
        }
    }

    private fun scan(container: Container, inspector: Inspector, context: WorkspaceBuilderContext) {
        log.debug { "Scanning: $container" }
        ContainerScanner(object : ContainerVisitor {
            // Set by visitBegin, which must come before any visitEntry for the container.
            lateinit var skeleton: SkeletonContainer

            override fun visitBegin(container: Container) {
                skeleton = SkeletonContainer(container.id)
            }

            override fun visitEntry(entry: ContainerEntry) {
                inspector.inspect(entry, object : InspectorHandler {
                    override fun handle(entry: ContainerEntry, klass: SkeletonClass) {
                        skeleton.classes += klass
                        // putIfAbsent keeps the first class seen under a name and returns the
                        // earlier entry for a duplicate, so only the log runs; the duplicate is
                        // still added to this container's classes above.
                        context.entries.putIfAbsent(klass.name, WorkspaceEntry(skeleton, klass))
                            ?.let { log.debug { "Duplicate class ignored: ${klass.name.name} in ${skeleton.id}" } }
                    }
                })
            }
        }).scan(listOf(container))
    }

    /**
     * Records the classes that the [klass] refers to; the owners of invoked methods are read from the bones.
     */
    private fun refer(klass: SkeletonClass, context: WorkspaceBuilderContext) {
        context.referenced += klass.supers + klass.interfaces
        context.interfaces += klass.interfaces
        klass.methods.forEach { method ->
            try {
                method.bonesOrNull?.methodInvokes?.forEach {
                    context.referenced += it.signature.owner
                    // Only invokes of INTERFACE_KIND mark their owner as an interface; resolve
                    // uses this set to choose the phantom's kind.
                    if (it.kind == InvokeKinds.INTERFACE_KIND) context.interfaces += it.signature.owner
                }
            }
            catch (e: Exception) {
                log.warn(e) { "Failed to read the invokes of: $method" }
            }
        }
    }

    private fun resolve(context: WorkspaceBuilderContext): Workspace {
        val entries = context.entries
        val phantoms = SkeletonContainer(PHANTOM)
        // filter builds a separate list first, so adding phantoms to entries inside the loop does
        // not change what is iterated.
        context.referenced.filter { it !in entries }.forEach { name ->
            val phantom = PhantomClass().apply {
                this.name = name
                kind = if (name in context.interfaces) ClassKinds.INTERFACE_KIND else ClassKinds.CLASS_KIND
            }
            phantoms.classes += phantom
            entries[name] = WorkspaceEntry(phantoms, phantom)
        }
        log.debug { "${entries.size} entries; ${phantoms.classes.size} phantoms" }

        // getValue throws for a name with no entry; refer recorded every super and interface of
        // each scanned class, and the loop above gave each such name without an entry a phantom.
        fun entryOf(klass: SkeletonClass) = entries.getValue(klass.name)
        entries.values.forEach { entry ->
            entry.klass.supers.mapTo(entry.supers) { entries.getValue(it).klass }
            entry.klass.interfaces.mapTo(entry.interfaces) { entries.getValue(it).klass }
        }

        // nearest first, as the lineage of a class is searched
        val allSupers = HashMap<WorkspaceEntry, Set<SkeletonClass>>()
        // Memoized per entry, so shared ancestors are computed once; for C extends B extends A, C
        // gets [B, A].
        fun allSupersOf(entry: WorkspaceEntry): Set<SkeletonClass> = allSupers.getOrPut(entry) {
            entry.supers.flatMapTo(LinkedHashSet()) { listOf(it) + allSupersOf(entryOf(it)) }
        }
        val allInterfaces = HashMap<WorkspaceEntry, Set<SkeletonClass>>()
        fun allInterfacesOf(entry: WorkspaceEntry): Set<SkeletonClass> = allInterfaces.getOrPut(entry) {
            LinkedHashSet<SkeletonClass>().apply {
                // Adds each direct interface followed by that interface's own interfaces, then the
                // interfaces inherited through each super, so an interface B implements also
                // appears for C.
                entry.interfaces.forEach { add(it); addAll(allInterfacesOf(entryOf(it))) }
                entry.supers.forEach { addAll(allInterfacesOf(entryOf(it))) }
            }
        }

        val namespaces = LinkedHashMultimap.create<String, SkeletonClass>()
        val extenders = LinkedHashMultimap.create<ClassName, SkeletonClass>()
        val implementors = LinkedHashMultimap.create<ClassName, SkeletonClass>()
        entries.values.forEach { entry ->
            entry.allSupers = allSupersOf(entry)
            entry.allInterfaces = allInterfacesOf(entry)
            entry.allSupers.forEach { extenders.put(it.name, entry.klass) }
            entry.allInterfaces.forEach { implementors.put(it.name, entry.klass) }
            // Phantoms and classes with no namespace are left out of the namespace index.
            entry.klass.name.namespace?.takeUnless { entry.klass.isPhantom }?.let { namespaces.put(it, entry.klass) }
        }
        // A second pass is needed because the extender and implementor maps are complete only
        // after the loop above has visited every entry.
        entries.values.forEach { entry ->
            entry.extenders = extenders[entry.klass.name]
            entry.implementors = implementors[entry.klass.name]
        }

        return Workspace(entries, namespaces, phantoms.classes.filterIsInstance<PhantomClass>(), extenders, implementors)
    }

    companion object {
        /**
         * Id of the container of the phantom classes.
         */
        const val PHANTOM = "phantom"

        private val log = KotlinLogging.logger {}
    }
}
