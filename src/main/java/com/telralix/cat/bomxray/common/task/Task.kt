/*
 * Declares one unit of work that runs against a shared TaskContext.
 */
package com.telralix.cat.bomxray.common.task

interface Task
{
    fun run(context: TaskContext)
}
