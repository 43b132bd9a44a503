/*
 * Builds a Workspace2 from the containers collected before build is called. build puts one
 * Workspace2BuilderContext into StepAttributes, runs a StepPipeline with a scan-containers step
 * and then a resolve-hierarchy step, and after execution asks that same context to make the
 * workspace.
 */
package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.google.common.base.Stopwatch
import com.telralix.cat.bomxray.common.step.StepAttributes
import com.telralix.cat.bomxray.common.step.StepPipeline
import com.telralix.cat.bomxray.container.Container
import jakarta.inject.Inject
import jakarta.inject.Provider
import kotlin.time.Duration
import mu.KotlinLogging
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component

/**
 * Spring prototype scope gives each injection its own builder, so container lists are not shared
 * between callers.
 */
@Component
@Scope("prototype")
open class Workspace2Builder(
    @Inject private val scanContainersStepProvider: Provider<ScanContainersStep>,
    @Inject private val resolveHierarchyStepProvider: Provider<ResolveHierarchyStep>,
) {
    companion object {
        private val log = KotlinLogging.logger { }
    }

    var concurrencyLimit: Int? = null

    var timeout: Duration? = null

    /**
     * Containers accumulate across container and containers calls, with duplicates kept as added.
     */
    private val containers = mutableListOf<Container>()

    fun container(container: Container): Workspace2Builder {
        containers += container
        return this
    }

    fun containers(containers: List<Container>): Workspace2Builder {
        this.containers += containers
        return this
    }

    fun build(): Workspace2 {
        val watch = Stopwatch.createStarted()
        val attributes = StepAttributes()
        val builderContext = Workspace2BuilderContext()
        attributes.set(builderContext)

        val pipeline = StepPipeline(attributes)


        val scanContainersStep = scanContainersStepProvider.get()
        scanContainersStep.containers = containers
        // The scan step is added first, so it precedes hierarchy resolution.
        pipeline.add(scanContainersStep)


        val resolveHierarchyStep = resolveHierarchyStepProvider.get()
        pipeline.add(resolveHierarchyStep)


        // A null limit or timeout leaves the pipeline's own setting unchanged.
        concurrencyLimit?.also {
            pipeline.concurrencyLimit = it
            log.info { "Concurrency-limit: $it" }
        }
        timeout?.also {
            pipeline.timeout = it
            log.info { "Timeout $it" }
        }

        // Execution must finish before makeWorkspace reads the shared context.
        pipeline.execute()

        val workspace = builderContext.makeWorkspace()
        log.info("Workspace created; $watch")
        return workspace
    }

}
