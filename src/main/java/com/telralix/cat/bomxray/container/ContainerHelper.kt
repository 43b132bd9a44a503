/*
 * Guards nested-container access; require throws IllegalArgumentException for any other entry
 * type.
 */
package com.telralix.cat.bomxray.container

object ContainerHelper
{
    fun ensureEntryIsContainer(entry: ContainerEntry) {
        require(entry.type.isContainer) { "Entry is not a container: $entry" }
    }
}
