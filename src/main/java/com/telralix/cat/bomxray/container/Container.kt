/*
 * A container is iterated for its entries and identified by a string id.
 */
package com.telralix.cat.bomxray.container

/**
 * A collection of [ContainerEntry]s, such as an archive or a directory.
 */
interface Container : Iterable<ContainerEntry>
{
    val id: String

    /**
     * Number of entries; -1 when unknown.
     */
    val size: Int
}
