/*
 * Classifies entries; of only ever returns CLASS or FILE from a path, e.g. "a/Foo.class" gives
 * CLASS, so CONTAINER and DIRECTORY never come from it.
 */
package com.telralix.cat.bomxray.container

enum class ContainerEntryType
{
    CONTAINER,
    DIRECTORY,
    CLASS,
    FILE;

    val isContainer: Boolean
        get() = this == CONTAINER

    companion object {
        /**
         * The type of a plain entry, by its path.
         */
        fun of(path: String): ContainerEntryType = if (path.endsWith(".class")) CLASS else FILE
    }
}
