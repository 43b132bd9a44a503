/*
 * Records an optional line and column; the factories return null when no coordinate is known.
 */
package com.telralix.cat.bomxray.skeleton

import java.io.Serializable

data class SourcePosition(
    val line: Int?,
    val column: Int?
) : Serializable {
    companion object {
        fun of(line: Int?, column: Int?): SourcePosition? {
            return if (line == null && column == null)
                null
            else
                SourcePosition(line, column)
        }

        /**
         * A null line yields null here, while the two-argument form still builds a position from a
         * column alone.
         */
        fun of(line: Int?): SourcePosition? {
            return if (line != null)
                SourcePosition(line, null)
            else
                null
        }
    }
}
