package com.telralix.cat.bomxray.container

/**
 * Visitor interface for scanning a [Container] and its entries.
 *
 * Use [ContainerScanner] perform scanning.
 */
interface ContainerVisitor
{
    /**
     * Signal a container is beginning.
     */
    fun visitBegin(container: Container) {
        // do nothing
    }

    /**
     * Visit an individual entry.
     */
    fun visitEntry(entry: ContainerEntry) {
        // do nothing
    }

    /**
     * Signal a container has ended.
     */
    fun visitEnd(container: Container) {
        // Default closes the container once scanning of it finishes, so overrides that replace
        // this must close it themselves.
        if (container is AutoCloseable) {
            container.close()
        }
    }

    /**
     * Signal a container has been skipped.
     */
    fun visitSkipped(container: Container) {
        // do nothing
    }
}
