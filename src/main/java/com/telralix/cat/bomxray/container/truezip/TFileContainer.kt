/*
 * Exposes a TrueZIP file tree as a Container: iteration walks plain directories recursively and
 * yields their files and archives as entries, while close unmounts the file so TrueZIP releases
 * it.
 */
package com.telralix.cat.bomxray.container.truezip

import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.container.Container
import com.telralix.cat.bomxray.container.ContainerEntry
import com.telralix.cat.bomxray.truezip.TArchiveDetectorFactory
import com.telralix.cat.bomxray.truezip.TFileHelper
import de.schlichtherle.truezip.file.TFile
import java.io.File

/**
 * [Container] of the files in a directory or archive, through TrueZIP; nested archives are entries.
 */
class TFileContainer(file: File) : Container, AutoCloseable
{
    // A File that is already a TFile is reused; otherwise one is made with the project's archive
    // detector so archives are recognised.
    val file: TFile = file as? TFile ?: TFile(file, TArchiveDetectorFactory.get())

    override val id = "truezip:${this.file.path}"

    // Entries are found lazily while iterating, so the count is reported as unknown.
    override val size = -1

    override fun iterator(): Iterator<ContainerEntry> = entries(file).iterator()

    private fun entries(directory: TFile): Sequence<ContainerEntry> =
        directory.listFiles().orEmpty().asSequence().flatMap {
            // TrueZIP reports an archive as a directory, hence the isArchive check: an archive
            // stays one entry instead of being walked.
            if (it.isDirectory && !it.isArchive) entries(it) else sequenceOf(TFileContainerEntry(this, it))
        }

    override fun close() = TFileHelper.unmount(file)

    override fun toString(): String = ToStringBuilder.create(this::class).add("id", id).build()
}
