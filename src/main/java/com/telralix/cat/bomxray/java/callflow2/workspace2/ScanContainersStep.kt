package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.common.step.Step
import com.telralix.cat.bomxray.common.step.StepContext
import com.telralix.cat.bomxray.container.Container
import com.telralix.cat.bomxray.container.ContainerEntry
import com.telralix.cat.bomxray.container.ContainerScanner
import com.telralix.cat.bomxray.container.ContainerVisitor
import com.telralix.cat.bomxray.java.asm.ClassInspector
import com.telralix.cat.bomxray.workspace.inspect.InspectorManager
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.Channel
import mu.KotlinLogging
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component

@Component
@Scope("prototype")
class ScanContainersStep(
    @Inject private val classInspectorFactory: Provider<ClassInspector>,
    @Inject internal val classFactory: WorkspaceClassFactory,
) : Step {
    var containers: List<Container> = listOf()

    /**
     * One ClassInspector is taken from the provider per step instance. Prototype scope gives each
     * step its own.
     */
    private val inspector = InspectorManager(listOf(classInspectorFactory.get()))

    private val entryQueue = Channel<ContainerEntry>(Int.MAX_VALUE)

    private val containerStates = ConcurrentHashMap<Container, ContainerState>()

    private val entryCount = atomic(0)
    private val classCount = atomic(0)

    private lateinit var builderContext: Workspace2BuilderContext

    private val contextHandler: ContainerVisitor = object : ContainerVisitor {
        override fun visitBegin(container: Container) {
            val cstate = ContainerState(container)
            containerStates[container] = cstate
        }

        override fun visitEntry(entry: ContainerEntry) {
            // The queue capacity is Int.MAX_VALUE, so in practice send never suspends. runBlocking
            // only bridges the non-suspending visitor callback into the channel.
            runBlocking {
                entryQueue.send(entry)
            }
        }

        override fun visitEnd(container: Container) {
            // visitBegin must already have registered this container. getValue throws if it did
            // not.
            val cstate = containerStates.getValue(container)
            // The state is closed before its counts are read, so the WorkspaceContainer records
            // final values.
            cstate.close()

            builderContext.addContainer(
                WorkspaceContainer(
                    container = container,
                    entryCount = cstate.entryCount.value,
                    classCount = cstate.classCount.value
                )
            )
        }
    }

    override suspend fun execute(context: StepContext) {
        // An empty container list fails fast instead of scanning nothing.
        check(containers.isNotEmpty()) { "One or more containers are required" }
        log.info { "Scanning ${containers.size} containers" }

        // Assigned before the scanner starts, because visitEnd uses this lateinit field on the
        // scanner coroutine.
        builderContext = context.attributes.require()

        val pscope = CoroutineScope(Dispatchers.Default)

        // Container and entry discovery runs on its own coroutine.

        val scanner = pscope.async {
            val entryHandler = contextHandler

            ContainerScanner(entryHandler).scan(containers)
        }

        val jobs = mutableListOf<Job>()

        // --- coroutine(s) for entry inspection
        log.info { "Inspecting entries" }
        while (true) {
            // Fetch entry, or wait for half a second and recheck state (ultimately cancels when condition is met)
            val entry = withTimeoutOrNull(500L) { entryQueue.receive() }

            // Process entry
            if (entry != null) {
                val job = pscope
                    .launch(Dispatchers.Default) {
                        processEntry(entry)
                    }

                jobs.add(job)
                log.trace { "Added job; inflight-jobs: ${jobs.size}" }
            } else {
                // Check if finished
                log.trace { "Waiting for jobs to finish; inflight-jobs: ${jobs.size}" }

                // Remove finished jobs
                jobs.removeAll { it.isCompleted }

                // Check if we can exit the loop prior to exhausting the timeout
                if (scanner.isCompleted && jobs.isEmpty() && entryQueue.isEmpty) {
                    log.info { "Inspected ${entryCount.value} entries; discovered ${classCount.value} classes" }
                    break
                }

                // Ensure to release the coroutine for pending jobs that need to finish up
                yield()
            }
        }

        // The scanner has already completed at this point, so await returns immediately and
        // rethrows any scan failure. Closing the queue afterwards rejects any later sends.
        scanner.await()
        entryQueue.close()
    }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
