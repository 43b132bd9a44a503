/*
 * Inserts the prefix at the start of each line sent to the wrapped stream; array writes go byte by
 * byte through the single-byte write, which alone tracks where lines start.
 */
package com.telralix.cat.bomxray.common.io

import java.io.OutputStream

/**
 * Prefix all lines written to the wrapped output stream.
 */
class PrefixingOutputStream(
    private val out: OutputStream,
    private val prefix: String
) : OutputStream() {
    private var newLine = true

    override fun write(b: Int) {
        // The prefix is written just before a line's first byte, so output that ends in a newline
        // gets no trailing prefix.
        if (newLine) {
            out.write(prefix.toByteArray())
            newLine = false
        }

        out.write(b)

        if (b.toChar() == '\n') {
            newLine = true
        }
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        for (i in off until off + len) {
            write(b[i].toInt())
        }
    }

    override fun write(b: ByteArray) {
        write(b, 0, b.size)
    }

    override fun flush() {
        out.flush()
    }

    override fun close() {
        out.close()
    }
}
