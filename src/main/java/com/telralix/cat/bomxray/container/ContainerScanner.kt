package com.telralix.cat.bomxray.container

import com.telralix.cat.bomxray.container.ContainerScanner.NestedMode.APPEND
import com.telralix.cat.bomxray.container.ContainerScanner.NestedMode.IGNORE
import com.telralix.cat.bomxray.container.ContainerScanner.NestedMode.PUSH
import java.util.LinkedList
import java.util.function.Predicate
import mu.KotlinLogging

/**
 * Scans a [Container] by visiting it and its child entries.
 *
 * @see ContainerVisitor
 */
class ContainerScanner(private val visitor: ContainerVisitor)
{
    companion object {
        private val log = KotlinLogging.logger {}
    }

    /**
     * Specify how entries which are nested containers should be handled.
     */
    enum class NestedMode {
        /**
         * Do not scan entries which are containers.
         */
        IGNORE,

        /**
         * Queue nested container entries to prioritize scanning their entries first.
         */
        PUSH,

        /**
         * Queue nested container entries to defer scanning their entries to the end.
         */
        APPEND
    }

    /**
     * Control how entries which are containers themselves are handled.
     */
    var nestMode = NestedMode.PUSH

    /**
     * Only scan a container when matches.
     */
    var containerFilter: Predicate<Container> = Predicate { true }

    /**
     * Only scan a container entry when matches.
     */
    var entryFilter: Predicate<ContainerEntry> = Predicate { true }

    /**
     * Both are non-null only while scan() runs; scanNested() relies on the queue existing during
     * that time.
     */
    private var queue: LinkedList<Container>? = null
    private var scanned: LinkedList<Container>? = null

    /**
     * Scan the given containers.
     */
    fun scan(containers: List<Container>): List<Container>
    {
        log.debug { "Scanning ${containers.size} containers" }
        require(containers.isNotEmpty()) { "At least one container must be given" }

        // A copy of the input list, so queuing nested containers never changes the caller's list.
        queue = LinkedList(containers)
        scanned = LinkedList()
        process()

        // Capture before clearing so the scanner holds no references once scan() returns; scanned
        // order is completion order, not input order.
        val result = scanned!!
        queue = null
        scanned = null
        return result
    }

    /**
     * Process the container queue to depletion scanning each container.
     */
    private fun process()
    {
        var skipped = 0
        var count = 0

        // The sequence ends at the first null poll, i.e. when the queue is empty; nested
        // containers added during the loop are picked up before that.
        generateSequence { queue?.poll() }
            .forEach {
                if (containerFilter.test(it)) {
                    scanContainer(it)
                    count += 1
                }
                else {
                    log.debug { "Skipping container: $it" }
                    // Skipped containers never get visitBegin/visitEnd, so the default close in
                    // visitEnd does not run for them.
                    visitor.visitSkipped(it)
                    skipped += 1
                }
            }

        log.debug { "Scanned $count; skipped $skipped" }
    }

    /**
     * Scan a single container.
     */
    private fun scanContainer(container: Container)
    {
        log.debug { "Scanning: $container; ${if (container.size != -1) container.size else "?"} entries" }

        // visitEnd runs even if visiting an entry throws, so the container is closed; the
        // container is then not added to scanned.
        try{
            visitor.visitBegin(container)
            container.forEach {
                if (entryFilter.test(it)) {
                    scanEntry(it)
                }
                else {
                    log.debug { "Skipping entry: $it" }
                }
            }
        }
        finally {
            visitor.visitEnd(container)
        }

        scanned!!.add(container)
    }

    /**
     * Scan an entry.
     */
    private fun scanEntry(entry: ContainerEntry)
    {
        log.trace { "Entry: $entry" }

        if (entry.type.isContainer) {
            // Nested containers are only queued here; their entries are visited after the current
            // container ends, never inline.
            if (nestMode != IGNORE) {
                scanNested(entry)
            }
            else {
                log.debug { "Skipping nested: $entry" }
            }
        }
        else {
            visitor.visitEntry(entry)
        }
    }

    /**
     * Scan an (presumed) nested container entry.
     */
    private fun scanNested(entry: ContainerEntry)
    {
        val nested = entry.asContainer()


        log.debug { "Queuing nested: [${nestMode}] $nested" }
        when (nestMode) {
            // Pushing to the head makes the nested container the next one polled, so scanning goes
            // depth-first.
            PUSH -> queue!!.push(nested)

            // Adding at the tail scans it after everything already queued, so scanning goes
            // breadth-first.
            APPEND -> queue!!.add(nested)
            
            else -> throw RuntimeException("Unexpected nesting: $nestMode")
        }
    }
}
