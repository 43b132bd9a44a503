/*
 * Runs one task and waits until every subtask it submits has finished, so that the subtasks form a
 * tree of runners linked to their parents. call runs the task with a context whose submit and join
 * lead back to this runner. submit sends each child runner to the manager's executor, and the
 * child signals this runner's condition when it completes. join holds the lock and polls the
 * children's futures until none is left.
 */
package com.telralix.cat.bomxray.common.task

import com.codahale.metrics.MetricRegistry
import com.telralix.cat.bomxray.common.metrics.timer
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import kotlinx.atomicfu.atomic
import mu.KotlinLogging
import java.time.Instant
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class TaskRunner(
    internal val task: Task,
    private val manager: TaskManager,
    private val parent: TaskRunner?
) : Callable<Task> {

    private var started: Instant? = null
    private var stopped: Instant? = null

    /**
     * Futures of submitted subtasks that join has not yet seen finish; only changed while holding
     * lock.
     */
    private val active = mutableListOf<Future<*>>()
    private val total = atomic(0)
    private val pending = atomic(0)
    private val running = atomic(0)
    private val completed = atomic(0)
    /**
     * Example: after two submits total is 2, and working becomes false only once both children
     * have called subtaskCompleted.
     */
    private val working
        get() = !(total.value == completed.value)

    private val lock = ReentrantLock()
    private val subtaskCompleted = lock.newCondition()

    override fun call(): Task {
        log.trace { "Running" }
        manager.metrics.timer(TaskRunner::class, "call").time {
            started = Instant.now()
            parent?.subtaskRunning(this)

            //
            // Task runs its code
            //

            manager.metrics.timer(task::class, "run").time {
                task.run(object : TaskContext {
                    override val attributes = manager.attributes
                    override val metrics: MetricRegistry = manager.metrics

                    override fun submit(task: Task) = this@TaskRunner.submit(task)

                    override fun join() = this@TaskRunner.join()
                })
                // Joining after run means that a runner reports completion to its parent only
                // after its whole subtree is done.
                join()
            }

            // done, notify parent (if any)
            parent?.subtaskCompleted(this)

            stopped = Instant.now()
            log.trace { "Stopped" }
        }
        return task
    }

    internal fun submit(task: Task) {
        log.trace { "Submit: $task" }
        // Giving this runner as parent lets the child signal this runner's condition.
        val subtask = TaskRunner(task, manager, this)
        val future = manager.executor.submit(subtask)
        lock.withLock {
            active.add(future)

            // track what's running
            total.getAndIncrement()
            pending.getAndIncrement()
        }
    }

    private fun subtaskRunning(child: TaskRunner) {
        log.trace { "Subtask running: $child" }
    }

    private fun subtaskCompleted(child: TaskRunner) {
        log.trace { "Subtask completed: $child" }
        lock.withLock {
            running.getAndDecrement()
            completed.getAndIncrement()

            // wake parent up
            subtaskCompleted.signal()
        }
    }

    internal fun join() {
        lock.withLock {
            while (active.isNotEmpty()) {
                log.trace { "Waiting for ${active.size} tasks; total=$total, pending=$pending, running=$running, completed=$completed" }

                val finished = mutableListOf<Future<*>>()

                active.forEach {
                    // TODO: if this task is canceled; throw exception to interrupt execution!
                    if (it.isDone) {
                        // The future is already done, so get does not block; a subtask failure
                        // comes back as an ExecutionException and leaves join.
                        val task = it.get()
                        log.trace { "Finished: $task" }
                        finished.add(it)
                    }
                }

                active.removeAll(finished)

                if (working) {
                    // Await signal that subtask has completed
                    if (!subtaskCompleted.await(2, TimeUnit.SECONDS)) {
                        log.trace { "Timed out waiting for signal" }
                    }
                }
            }
        }
    }

    override fun toString() = ToStringBuilder.create(this)
        .add("task", task)
        .build()

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
