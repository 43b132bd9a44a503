/*
 * Holds a signature string with the optional file name, line and column of its function; toString
 * prints all four fields.
 */
package com.telralix.cat.bomxray.javascript.callflow.signature

import com.telralix.cat.bomxray.common.text.ToStringBuilder

data class ExportSignature(
    val signature: String,
    val filename: String? = null,
    val line: Int? = null,
    val column: Int? = null,
) {
    /**
     * Leaves filename, line and column null, the same as the primary constructor's defaults.
     */
    constructor(signature: String) : this(signature, null, null, null)

    override fun toString(): String = ToStringBuilder.create(this::class)
        .add("signature", signature)
        .add("filename", filename)
        .add("line", line)
        .add("column", column)
        .toString()
}
