/*
 * Exposes a TFile, which may sit inside an archive, as a Guava ByteSource, reading through
 * TFileInputStream.
 */
package com.telralix.cat.bomxray.truezip

import com.google.common.base.Optional
import com.google.common.io.ByteSource
import de.schlichtherle.truezip.file.TFile
import de.schlichtherle.truezip.file.TFileInputStream
import java.io.InputStream

class TFileByteSource(val file: TFile): ByteSource() {

    override fun size() = file.length()
    override fun sizeIfKnown(): Optional<Long> {
        val size = file.length()
        // A length of -1 is reported as an unknown size rather than as a number.
        if (size != -1L) {
            return Optional.of(size)
        }
        return Optional.absent()
    }

    override fun openStream(): InputStream = TFileInputStream(file)
}
