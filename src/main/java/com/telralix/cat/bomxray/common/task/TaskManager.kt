/*
 * Runs a fixed list of top-level tasks one after another, while any subtasks they spawn run on a
 * shared executor. The Builder collects the executor, tasks, attributes and metrics, and checks
 * them in build. run hands each task to a parentless TaskRunner, then shuts the executor down and,
 * at TRACE level, logs every metric. Because run ends by shutting down the executor, a manager is
 * meant to be run once.
 */
package com.telralix.cat.bomxray.common.task

import com.codahale.metrics.InstrumentedExecutorService
import com.codahale.metrics.MetricRegistry
import com.codahale.metrics.Slf4jReporter
import com.codahale.metrics.jvm.FileDescriptorRatioGauge
import com.codahale.metrics.jvm.GarbageCollectorMetricSet
import com.codahale.metrics.jvm.MemoryUsageGaugeSet
import com.codahale.metrics.jvm.ThreadStatesGaugeSet
import com.telralix.cat.bomxray.common.metrics.MetricHelper
import com.telralix.cat.bomxray.common.metrics.timer
import mu.KotlinLogging
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

class TaskManager private constructor(
  executor: ExecutorService,
  private val tasks: List<Task>,
  internal val attributes: TaskAttributes,
  internal val metrics: MetricRegistry
) {
  /**
   * Wraps the given executor so that every subtask submission is counted in the registry, under a
   * name from MetricHelper.name.
   */
  internal val executor: ExecutorService = InstrumentedExecutorService(executor, metrics, MetricHelper.name(TaskManager::class, "executor"))
  
  fun run() {
    log.trace { "Running; ${tasks.size} tasks" }
    metrics.timer(TaskManager::class, "run").time {
      tasks.forEach {
        log.trace { "Task: $it" }
        // call runs on the current thread and returns only after the task and its whole subtask
        // tree have finished, so top-level tasks run strictly in order.
        TaskRunner(it, this, null).call()
      }
      // Shutting down inside the timer makes the wait for executor threads part of the recorded
      // run time.
      shutdown()
    }
    if (log.isTraceEnabled) {
      Slf4jReporter.forRegistry(metrics).outputTo(log).withLoggingLevel(Slf4jReporter.LoggingLevel.TRACE).build().report()
    }
    log.trace { "Done" }
  }
  
  private fun shutdown() {
    log.trace { "Shutdown" }
    executor.shutdown()
    // Waits at most five minutes for queued or running work, then returns either way.
    executor.awaitTermination(5, TimeUnit.MINUTES)
  }
  
  companion object {
    private val log = KotlinLogging.logger {}
    
    /**
     * Used only when the builder was given no registry; it adds JVM memory, GC, thread and
     * file-descriptor gauges under the jvm prefixes.
     */
    private fun createMetricRegistry() = MetricRegistry().also {
      it.registerAll("jvm.memory", MemoryUsageGaugeSet())
      it.registerAll("jvm.gc", GarbageCollectorMetricSet())
      it.registerAll("jvm.threads", ThreadStatesGaugeSet())
      it.register("jvm.fd", FileDescriptorRatioGauge())
    }
  }
  
  //
  // Builder
  //
  
  class Builder {
    private var executor: ExecutorService? = null
    private var attributes: TaskAttributes? = null
    private var metrics: MetricRegistry? = null
    /**
     * Each tasks or task call appends, so tasks keep the order in which they were added,
     * duplicates included.
     */
    private val tasks = mutableListOf<Task>()
    
    fun executor(executor: ExecutorService) = apply {
      this.executor = executor
    }
    
    fun attributes(attributes: TaskAttributes) = apply {
      this.attributes = attributes
    }
    
    fun metrics(metrics: MetricRegistry) = apply {
      this.metrics = metrics
    }
    
    fun tasks(tasks: List<Task>) = apply {
      this.tasks.addAll(tasks)
    }
    
    fun tasks(vararg tasks: Task) = apply {
      this.tasks.addAll(tasks)
    }
    
    fun task(task: Task) = apply {
      this.tasks.add(task)
    }
    
    /**
     * Fails if no task was added or no executor was set, and copies the task list so later builder
     * calls cannot change a built manager.
     */
    fun build(): TaskManager {
      if (tasks.isEmpty()) {
        throw IllegalStateException("One or more tasks are required")
      }
      return TaskManager(
          executor = (executor ?: throw IllegalStateException("Executor is required")),
          tasks = tasks.toList(),
          attributes = (attributes ?: TaskAttributes()),
          metrics = (metrics ?: createMetricRegistry())
      )
    }
  }
}
