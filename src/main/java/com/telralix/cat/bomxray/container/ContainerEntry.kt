/*
 * Each entry links back to its container, exposes its content lazily through a ByteSource, and can
 * open as a nested container.
 */
package com.telralix.cat.bomxray.container

import com.google.common.io.ByteSource

/**
 * An entry of a [Container].
 */
interface ContainerEntry
{
    val container: Container

    val path: String

    val type: ContainerEntryType

    val bytes: ByteSource

    /**
     * The entry as a nested [Container]; only for entries whose [type] is a container.
     */
    fun asContainer(): Container
}
