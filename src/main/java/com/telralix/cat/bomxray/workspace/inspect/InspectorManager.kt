/*
 * Composite inspector that hands each entry to every inspector in a non-empty list, in list order.
 * When one inspector fails, the failure is logged and skipped so the remaining inspectors still
 * run.
 */
package com.telralix.cat.bomxray.workspace.inspect

import com.telralix.cat.bomxray.container.ContainerEntry
import mu.KotlinLogging

class InspectorManager
    constructor(private val inspectors: List<Inspector>)
    :
        Inspector
{
    init {
        require(!inspectors.isEmpty()) { "At least one inspector required" }
    }
    
    //
    // Inspector
    //

    override fun accept(entry: ContainerEntry): Boolean {
        return inspectors.firstOrNull { it.accept(entry) } != null
    }

    override fun inspect(entry: ContainerEntry, handler: InspectorHandler): Boolean {
        var handled = false
        inspectors.forEach {
            try {
                // The call sits before the `||`, so short-circuiting cannot skip later inspectors
                // once an earlier one has returned true.
                handled = it.inspect(entry, handler) || handled
            }
            catch (e: InterruptedException) {
                // Rethrown so that cancellation is not swallowed by the generic catch below.
                throw e
            }
            catch (e: Exception) {
                log.warn(e) {"Inspector failed: $it"}
            }
        }
        return handled
    }

    //
    // Logging
    //

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
