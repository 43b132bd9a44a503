/*
 * Lets a DSL block fill an Export message's source, kind, star, default, namespace and named
 * fields through one wrapped builder, each with a getter, setter, clear and presence check. The
 * block runs between _create, which wraps a fresh or copied builder, and _build, which produces
 * the message. itCase and clearIt report or reset whichever member of the oneof named it is set.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

/**
 * export statement
 */
object ExportKt {
    /**
     * Callers obtain a Dsl only through _create, normally by way of export or Export.copy.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
        private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Export.Builder
    ) {
        companion object {
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Export.Builder): Dsl = Dsl(builder)
        }

        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Export = _builder.build()

        var source: kotlin.String
            @JvmName("getSource")
            get() = _builder.getSource()
            @JvmName("setSource")
            set(value) {
                _builder.setSource(value)
            }
        /**
         * After clearing, hasSource returns false and the getter returns the field's default.
         */
        fun clearSource() {
            _builder.clearSource()
        }
        /**
         * @return Whether the source field is set.
         */
        fun hasSource(): kotlin.Boolean {
            return _builder.hasSource()
        }

        var kind: kotlin.String
            @JvmName("getKind")
            get() = _builder.getKind()
            @JvmName("setKind")
            set(value) {
                _builder.setKind(value)
            }
        fun clearKind() {
            _builder.clearKind()
        }
        /**
         * @return Whether the kind field is set.
         */
        fun hasKind(): kotlin.Boolean {
            return _builder.hasKind()
        }

        /**
         * hasStar tells an explicitly stored false apart from a star that was never set, which the
         * Boolean getter alone cannot show.
         */
        var star: kotlin.Boolean
            @JvmName("getStar")
            get() = _builder.getStar()
            @JvmName("setStar")
            set(value) {
                _builder.setStar(value)
            }
        fun clearStar() {
            _builder.clearStar()
        }
        /**
         * @return Whether the star field is set.
         */
        fun hasStar(): kotlin.Boolean {
            return _builder.hasStar()
        }

        /**
         * hasDefault tells a stored zero apart from an unset field, since both read back as 0.
         */
        var default: kotlin.Int
            @JvmName("getDefault")
            get() = _builder.getDefault()
            @JvmName("setDefault")
            set(value) {
                _builder.setDefault(value)
            }
        fun clearDefault() {
            _builder.clearDefault()
        }
        /**
         * @return Whether the default field is set.
         */
        fun hasDefault(): kotlin.Boolean {
            return _builder.hasDefault()
        }

        var namespace: kotlin.String
            @JvmName("getNamespace")
            get() = _builder.getNamespace()
            @JvmName("setNamespace")
            set(value) {
                _builder.setNamespace(value)
            }
        fun clearNamespace() {
            _builder.clearNamespace()
        }
        /**
         * @return Whether the namespace field is set.
         */
        fun hasNamespace(): kotlin.Boolean {
            return _builder.hasNamespace()
        }

        /**
         * Assigning replaces the whole nested ExportImportNamed; to change one of its fields,
         * assign a new value, for example named.copy { }.
         */
        var named: com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed
            @JvmName("getNamed")
            get() = _builder.getNamed()
            @JvmName("setNamed")
            set(value) {
                _builder.setNamed(value)
            }
        fun clearNamed() {
            _builder.clearNamed()
        }
        /**
         * @return Whether the named field is set.
         */
        fun hasNamed(): kotlin.Boolean {
            return _builder.hasNamed()
        }

        /**
         * Read from the builder on each access rather than stored, so it follows later changes to
         * the oneof.
         */
        val itCase: com.telralix.cat.bomxray.javascript.agent.summer.Export.ItCase
          @JvmName("getItCase")
          get() = _builder.getItCase()

        /**
         * Resets the it oneof as a whole so that none of its members is set, unlike the per-field
         * clear methods.
         */
        fun clearIt() {
          _builder.clearIt()
        }
    }
}
