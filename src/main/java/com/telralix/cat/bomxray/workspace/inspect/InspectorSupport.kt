/*
 * Base inspector that first checks for interruption, then extracts a skeleton class from each
 * accepted entry through the subclass hook and passes it to the handler. Extraction failures and
 * handler failures are wrapped separately in InspectionException, which names the entry.
 */
package com.telralix.cat.bomxray.workspace.inspect

import com.telralix.cat.bomxray.common.thread.InterruptHelper
import com.telralix.cat.bomxray.container.ContainerEntry
import com.telralix.cat.bomxray.skeleton.SkeletonClass

abstract class InspectorSupport
    :
        Inspector
{
    //
    // Inspector
    //

    override fun inspect(entry: ContainerEntry, handler: InspectorHandler): Boolean {
        InterruptHelper.maybeInterrupt()
        if (accept(entry)) {
            val klass = try {
                extract(entry)
            }
            catch (e: Exception) {
                throw InspectionException(entry, "Failed to extract class", e)
            }

            try {
                handler.handle(entry, klass)
                return true
            }
            catch (e: Exception) {
                throw InspectionException(entry, "Inspector handler failed", e)
            }
        }

        // Entries that are not accepted return false and are never extracted.
        return false
    }

    //
    // Hooks
    //

    abstract protected fun extract(entry: ContainerEntry): SkeletonClass
}
