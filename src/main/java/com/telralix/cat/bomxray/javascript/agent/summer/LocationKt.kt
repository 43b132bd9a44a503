/*
 * Kotlin DSL over Location.Builder with forwarding line and column properties, each with a clear
 * call; a lambda sets the fields, then _build produces the Location.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * Kotlin DSL for [Location]
 */
object LocationKt {

    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: Location.Builder,
    ) {
        companion object {

            @PublishedApi
            internal fun _create(builder: Location.Builder): Dsl = Dsl(builder)
        }

        @PublishedApi
        internal fun _build(): Location = _builder.build()

        /**
         * Neither line nor column has a has method, so a cleared or never-set value reads as 0,
         * the int default, the same as an explicit 0.
         */
        var line: Int
            @JvmName("getLine")
            get() = _builder.getLine()
            @JvmName("setLine")
            set(value) {
                _builder.setLine(value)
            }

        fun clearLine() {
            _builder.clearLine()
        }

        var column: Int
            @JvmName("getColumn")
            get() = _builder.getColumn()
            @JvmName("setColumn")
            set(value) {
                _builder.setColumn(value)
            }

        fun clearColumn() {
            _builder.clearColumn()
        }
    }
}
