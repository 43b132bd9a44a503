/*
 * Commons Exec passes each completed output line here, and it prints that line to stdout behind
 * the prefix.
 */
package com.telralix.cat.bomxray.javascript.npm

import org.apache.commons.exec.LogOutputStream

class PrefixLogOutputStream(
    private val prefix: String,
) : LogOutputStream() {
    override fun processLine(line: String, logLevel: Int) {
        println(prefix + line)
    }
}
