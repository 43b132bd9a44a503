package com.telralix.cat.bomxray.common.task

import com.codahale.metrics.MetricRegistry

/**
 * Shared by tasks for attributes, metrics and scheduling follow-up work.
 */
interface TaskContext
{
    val attributes: TaskAttributes

    val metrics: MetricRegistry

    /** Submit new task for execution. */
    fun submit(task: Task)

    /** Join (wait) for all tasks to complete. */
    fun join()
}
