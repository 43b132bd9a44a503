/*
 * Buffers written characters until a newline, then passes the line without the newline to the
 * logger at the given level; flush emits any partial line, and close flushes once and makes later
 * write or flush calls throw IllegalStateException.
 */
package com.telralix.cat.bomxray.common.log

import org.slf4j.Logger
import java.io.Writer

/**
 * An implementation of [Writer] which writes to an SLF4J [Logger].
 */
internal class LoggerWriter(private val logger: Logger, private val level: Level) : Writer() {
    private val buffer = StringBuilder()

    private var closed = false
    
    private fun ensureOpen() {
        if (closed) {
            throw IllegalStateException("Closed")
        }
    }

    override fun write(cbuf: CharArray, off: Int, len: Int) {
        ensureOpen()

        for (i in 0 until len) {
            val c = cbuf[off + i]
            // Each newline logs one line, including empty lines, since flushLine does not check
            // whether the buffer is empty.
            if (c == '\n') {
                flushLine()
            } else {
                buffer.append(c)
            }
        }
    }

    override fun flush() {
        ensureOpen()

        if (buffer.isNotEmpty()) {
            flushLine()
        }
    }

    override fun close() {
        if (!closed) {
            flush()
            closed = true
        }
    }

    private fun flushLine() {
        level.log(logger, buffer.toString())

        buffer.clear()
    }
}
