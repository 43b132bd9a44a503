/*
 * Wraps an ExportImportNamed builder so a DSL block can set and clear its localName, exportName
 * and asString as Kotlin properties. Every property reads and writes straight through to that one
 * builder, and _build turns the builder's state into a message.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

object ExportImportNamedKt {
    /**
     * The constructor is private, so _create is the only way to obtain a Dsl.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
        private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed.Builder
    ) {
        companion object {
            /**
             * PublishedApi lets the public inline exportImportNamed and copy functions call this
             * internal factory from code inlined outside the module, while JvmSynthetic keeps it
             * hidden from Java.
             */
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed.Builder): Dsl = Dsl(builder)
        }

        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed = _builder.build()

        var localName: kotlin.String
            @JvmName("getLocalName")
            get() = _builder.getLocalName()
            @JvmName("setLocalName")
            set(value) {
                _builder.setLocalName(value)
            }
        /**
         * No presence check is offered here, so after clearing, the getter just reads the field's
         * protobuf default.
         */
        fun clearLocalName() {
            _builder.clearLocalName()
        }

        var exportName: kotlin.String
            @JvmName("getExportName")
            get() = _builder.getExportName()
            @JvmName("setExportName")
            set(value) {
                _builder.setExportName(value)
            }
        fun clearExportName() {
            _builder.clearExportName()
        }

        var asString: kotlin.Boolean
            @JvmName("getAsString")
            get() = _builder.getAsString()
            @JvmName("setAsString")
            set(value) {
                _builder.setAsString(value)
            }
        fun clearAsString() {
            _builder.clearAsString()
        }
    }
}
