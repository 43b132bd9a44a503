/*
 * Wraps an Import.Builder in a Kotlin DSL so an Import can be filled by property assignments
 * inside a lambda. Every property forwards to the builder, clear calls reset a field, and has
 * calls report presence; the Dsl keeps no state besides the builder. Instances come only from
 * _create, and _build turns the builder's current values into an Import.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * Kotlin DSL for [Import]
 */
object ImportKt {

    /**
     * ProtoDslMarker stops nested DSL lambdas from implicitly reaching this receiver.
     */
    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: Import.Builder,
    ) {
        companion object {
            /**
             * PublishedApi lets the public inline import and copy functions call this internal
             * factory; the builder is stored by reference, so DSL writes land in it directly.
             */
            @PublishedApi
            internal fun _create(builder: Import.Builder): Dsl = Dsl(builder)
        }

        /**
         * Builds from the builder's current values; the builder stays attached, so further writes
         * through this Dsl still reach it.
         */
        @PublishedApi
        internal fun _build(): Import = _builder.build()

        /**
         * Of the fields here, only source has no has method, so an unset source reads the same as
         * one set to its default.
         */
        var source: String
            @JvmName("getSource")
            get() = _builder.getSource()
            @JvmName("setSource")
            set(value) {
                _builder.setSource(value)
            }

        fun clearSource() {
            _builder.clearSource()
        }

        var kind: String
            @JvmName("getKind")
            get() = _builder.getKind()
            @JvmName("setKind")
            set(value) {
                _builder.setKind(value)
            }

        fun clearKind() {
            _builder.clearKind()
        }

        fun hasKind(): Boolean {
            return _builder.hasKind()
        }

        var localName: String
            @JvmName("getLocalName")
            get() = _builder.getLocalName()
            @JvmName("setLocalName")
            set(value) {
                _builder.setLocalName(value)
            }

        fun clearLocalName() {
            _builder.clearLocalName()
        }

        fun hasLocalName(): Boolean {
            return _builder.hasLocalName()
        }

        /**
         * hasStar tells an explicit false apart from a star that was never set, which the getter
         * alone cannot do.
         */
        var star: Boolean
            @JvmName("getStar")
            get() = _builder.getStar()
            @JvmName("setStar")
            set(value) {
                _builder.setStar(value)
            }

        fun clearStar() {
            _builder.clearStar()
        }

        fun hasStar(): Boolean {
            return _builder.hasStar()
        }

        var default: String
            @JvmName("getDefault")
            get() = _builder.getDefault()
            @JvmName("setDefault")
            set(value) {
                _builder.setDefault(value)
            }

        fun clearDefault() {
            _builder.clearDefault()
        }

        fun hasDefault(): Boolean {
            return _builder.hasDefault()
        }

        var namespace: String
            @JvmName("getNamespace")
            get() = _builder.getNamespace()
            @JvmName("setNamespace")
            set(value) {
                _builder.setNamespace(value)
            }

        fun clearNamespace() {
            _builder.clearNamespace()
        }

        fun hasNamespace(): Boolean {
            return _builder.hasNamespace()
        }

        var named: ExportImportNamed
            @JvmName("getNamed")
            get() = _builder.getNamed()
            @JvmName("setNamed")
            set(value) {
                _builder.setNamed(value)
            }

        fun clearNamed() {
            _builder.clearNamed()
        }

        fun hasNamed(): Boolean {
            return _builder.hasNamed()
        }

        var require: Boolean
            @JvmName("getRequire")
            get() = _builder.getRequire()
            @JvmName("setRequire")
            set(value) {
                _builder.setRequire(value)
            }

        fun clearRequire() {
            _builder.clearRequire()
        }

        fun hasRequire(): Boolean {
            return _builder.hasRequire()
        }
        /**
         * Reports which member of the it group the builder holds, following the protobuf oneof
         * case convention.
         */
        val itCase: Import.ItCase
            @JvmName("getItCase")
            get() = _builder.getItCase()

        /**
         * Clears whichever member of the it group is set.
         */
        fun clearIt() {
            _builder.clearIt()
        }
    }
}
