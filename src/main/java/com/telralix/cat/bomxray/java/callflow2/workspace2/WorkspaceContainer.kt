/*
 * Pairs a Container with mutable entry and class counts; byte size is zero when the container
 * reports none.
 */
package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.container.Container

class WorkspaceContainer(val container: Container, var entryCount: Int, var classCount: Int) {
    fun getByteSize() = if (container is Container.HasByteSize) container.byteSize else 0L
}
