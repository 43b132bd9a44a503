package com.telralix.cat.bomxray.bone.label

import com.fasterxml.jackson.annotation.JsonTypeInfo

import java.io.Serializable

/**
 * A scope describes a section or collection of points.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
sealed class BoneScope: Serializable {
    abstract operator fun contains(label: BoneLabel) : Boolean

    /**
     * A single point in a control-flow graph.
     */
    data class SingleScope(
        /**
         * The target label.
         */
        val label: BoneLabel
    ) : BoneScope() {
        override operator fun contains(label: BoneLabel) = label.index == this.label.index

        override fun toString(): String = "$label"
    }

    /**
     * A exclusive range of points in a control-flow graph.
     */
    data class ExclusiveRangeScope(
        /**
         * The start label of the range, inclusive
         */
        val start: BoneLabel,
        /**
         * The end label of the range, exclusive
         */
        val end: BoneLabel
    ) : BoneScope() {
        init {
            require(start.index < end.index) {
                "Start-label must be before end-label"
            }
        }

        /**
         * Contains start but not end; for start 2 and end 5 this covers 2, 3 and 4.
         */
        override operator fun contains(label: BoneLabel) = label.index >= start.index && label.index < end.index

        override fun toString(): String = "$start..<$end"
    }

    /**
     * An inclusive range of points in a control-flow graph.
     */
    data class InclusiveRangeScope(
        /**
         * The start label of the range
         */
        val start: BoneLabel,
        /**
         * The end label of the range, inclusive
         */
        val end: BoneLabel
    ) : BoneScope() {
        init {
            // A range of one point is rejected here, since SingleScope covers that case; start 3
            // and end 3 fails.
            require(start.index < end.index) {
                "Start-label must be before end-label"
            }
        }
        /**
         * Both ends are included, so start 2 and end 5 covers 2 through 5.
         */
        override operator fun contains(label: BoneLabel) = label.index >= start.index && label.index <= end.index

        override fun toString(): String = "$start..$end"
    }

    companion object {
        @JvmStatic
        fun of(start: BoneLabel, end: BoneLabel): BoneScope = if (start.index == end.index) BoneScope.SingleScope(start) else BoneScope.ExclusiveRangeScope(start, end)
    }
}
