/*
 * Kotlin DSL over SummerRequest.Builder exposing one field, filePath. The property forwards reads
 * and writes to the builder, and the field can be cleared.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * Kotlin DSL for [com.telralix.cat.bomxray.javascript.agent.summer.SummerRequest]
 */
object SummerRequestKt {

    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: SummerRequest.Builder,
    ) {
        companion object {

            @PublishedApi
            internal fun _create(builder: SummerRequest.Builder): Dsl =
                Dsl(builder)
        }

        @PublishedApi
        internal fun _build(): SummerRequest = _builder.build()

        /**
         * There is no hasFilePath, so after clearFilePath the getter returns the field's default
         * rather than null.
         */
        var filePath: String
            @JvmName("getFilePath")
            get() = _builder.getFilePath()
            @JvmName("setFilePath")
            set(value) {
                _builder.setFilePath(value)
            }

        fun clearFilePath() {
            _builder.clearFilePath()
        }
    }
}
