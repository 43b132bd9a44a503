/*
 * Adapts a TrueZIP file into a container entry. Path and type are worked out once, when the entry
 * is built, while each read of bytes creates a new byte source over the same file. Equality and
 * hashing use only the file.
 */
package com.telralix.cat.bomxray.container.truezip

import com.google.common.io.ByteSource
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.container.Container
import com.telralix.cat.bomxray.container.ContainerEntry
import com.telralix.cat.bomxray.container.ContainerEntryType
import com.telralix.cat.bomxray.container.ContainerHelper
import com.telralix.cat.bomxray.truezip.TFileByteSource
import com.telralix.cat.bomxray.truezip.TFileHelper
import de.schlichtherle.truezip.file.TFile

/**
 * [ContainerEntry] backed by a [TFile].
 */
class TFileContainerEntry(
    override val container: TFileContainer,

    val file: TFile
): ContainerEntry
{
    // A file inside an archive takes its name within the enclosing archive; any other file gets a
    // path relative to the container's own file.
    override var path: String = when {
        file.isEntry -> {
            file.enclEntryName!!
        }
        else -> TFileHelper.relativePath(container.file, file)
    }

    // The archive test comes first, so an archive that also reports itself as a directory is still
    // typed CONTAINER.
    override val type: ContainerEntryType = when {
        file.isArchive -> ContainerEntryType.CONTAINER
        file.isDirectory -> ContainerEntryType.DIRECTORY
        else -> ContainerEntryType.of(path)
    }

    override val bytes: ByteSource
        get() = TFileByteSource(file)

    override fun asContainer(): Container
    {
        ContainerHelper.ensureEntryIsContainer(this)
        return TFileContainer(file)
    }

    // Two entries with the same file are equal even if their container or path differ; hashCode
    // matches this.
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TFileContainerEntry

        if (file != other.file) return false

        return true
    }

    override fun hashCode(): Int
    {
        return file.hashCode()
    }

    override fun toString(): String =
        ToStringBuilder.create(this::class)
            .add("path", path)
            .add("type", type)
            .build()
}
