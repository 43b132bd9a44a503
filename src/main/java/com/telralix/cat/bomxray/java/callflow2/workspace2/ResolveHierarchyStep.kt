/*
 * For every class in the builder context, stores its transitive superclasses and its transitive
 * implemented interfaces, including interfaces inherited through superclasses. It then has the
 * context track each class's hierarchy. Every class is resolved in a first pass before any is
 * tracked in a second pass, so tracking sees finished lists for all classes. The builder context
 * is read from the step attributes at the start of execute, and every helper depends on it.
 */
package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.common.step.Step
import com.telralix.cat.bomxray.common.step.StepContext
import mu.KotlinLogging
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component
import java.util.LinkedList

@Component
@Scope("prototype")
class ResolveHierarchyStep: Step {

    companion object {
        private val log = KotlinLogging.logger {  }
    }

    private lateinit var builderContext: Workspace2BuilderContext

    override suspend fun execute(context: StepContext) {
        log.info { "Resolving hierarchy" }
        builderContext = context.attributes.require(Workspace2BuilderContext::class)

        // loop through all classes and resolve both extends and implements classes

        for (klass in builderContext.classes) {
            resolveHierarchy(klass)
        }

        for (klass in builderContext.classes) {
            builderContext.trackHierarchy(klass)
        }
    }

    private fun getKlass(name: WorkspaceClassName) = builderContext.getClass(name)

    private fun getKlassOrNull(name: WorkspaceClassName) = builderContext.findClass(name)

    private fun resolveHierarchy(klass: WorkspaceClass) {
        log.trace { "Resolve hierarchy: $klass" }

        klass.allExtends = collectHierarchyClasses(klass) { this@ResolveHierarchyStep.getKlass(it).extends }.toList()
        klass.allImplements = collectHierarchyClasses(
            klass,
            { getKlass(it).implements },
            { getKlass(it).extends }
        ).toList()
    }

    private fun collectHierarchyClasses(
        klass: WorkspaceClass,
        includes: (WorkspaceClassName) -> List<WorkspaceClassName>,
        consider: ((WorkspaceClassName) -> List<WorkspaceClassName>)? = null
    ): Set<WorkspaceClassName> {
        val result = linkedSetOf<WorkspaceClassName>()
        val queue = LinkedList<WorkspaceClassName>()

        queue.add(klass.name)

        // The lazy sequence polls until the queue is empty, so names pushed inside the loop are
        // still visited. Push and poll both work on the front of the list, which gives last-in
        // first-out order.
        for (selected in sequence<WorkspaceClassName> { while (true) { yield(queue.poll() ?: break) } }) {
            for (className in includes(selected)) {
                if (result.add(className)) {
                    val klassOrNull = getKlassOrNull(className)

                    if (klassOrNull != null) {
                        queue.push(klassOrNull.name)
                    }
                }
            }

            if (consider != null) {
                for(className in consider(selected)) {
                    val klassOrNull = getKlassOrNull(className)

                    if (klassOrNull != null) {
                        queue.push(klassOrNull.name)
                    }
                }
            }
        }

        return if (result.isEmpty()) emptySet() else result
    }
}
