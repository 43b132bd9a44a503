package com.telralix.cat.bomxray.javascript.agent.summer

import com.google.protobuf.kotlin.DslProxy

/**
 * ```
 * Callsite represents a phase in an invocation chain.
 * For example, in method call `url.parse()`, there are
 * two phases: 1) access original URL module, and
 * 2) invoke its `parse` method
 * ```
 */
object CallsiteKt {
    /**
     * Builder DSL for one Callsite.Argument; each property reads and writes straight through to
     * the wrapped builder, so nothing is held in the Dsl itself.
     */
    object ArgumentKt {
        @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
        @com.google.protobuf.kotlin.ProtoDslMarker
        class Dsl private constructor(
            private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument.Builder
        ) {
            /**
             * The constructor is private, so _create is the only way in; it is published so the
             * inline argument and copy functions can call it from callers' code.
             */
            companion object {
                @kotlin.jvm.JvmSynthetic
                @kotlin.PublishedApi
                internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument.Builder): Dsl = Dsl(builder)
            }

            /**
             * Builds from the wrapped builder at the moment of the call; changes made after this
             * are not seen by the returned message.
             */
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument = _builder.build()

            /**
             * 'index' indicates index within the argument list.
             * For example, the `index` of `arg1` declared within
             * method body `f(arg0, arg1, arg2)` is 1.
             * -1 indicates its an unknown parameter
             */
            var index: kotlin.Int
                @JvmName("getIndex")
                get() = _builder.getIndex()
                @JvmName("setIndex")
                set(value) {
                    // Callers pass -1 when the position is unknown, so readers must not treat a
                    // negative index as out of range.
                    _builder.setIndex(value)
                }
            /**
             * 'index' indicates index within the argument list.
             * For example, the `index` of `arg1` declared within
             * method body `f(arg0, arg1, arg2)` is 1.
             * -1 indicates its an unknown parameter
             */
            fun clearIndex() {
                // Clearing resets to the field default, which is 0, the first argument, not -1;
                // set -1 explicitly when the position is unknown.
                _builder.clearIndex()
            }

            /**
             * 'name' is useful for some dynamic languages where the
             * caller can call the method by both [argumentIndex, argumentName]
             * pair, for example, JS
             */
            var name: kotlin.String
                @JvmName("getName")
                get() = _builder.getName()
                @JvmName("setName")
                set(value) {
                    _builder.setName(value)
                }
            /**
             * 'name' is useful for some dynamic languages where the
             * caller can call the method by both [argumentIndex, argumentName]
             * pair, for example, JS
             */
            fun clearName() {
                // hasName can be checked afterwards to tell a cleared name from one set to an
                // empty string.
                _builder.clearName()
            }
            /**
             * 'name' is useful for some dynamic languages where the
             * caller can call the method by both [argumentIndex, argumentName]
             * pair, for example, JS
             *
             * @return Whether the name field is set.
             */
            fun hasName(): kotlin.Boolean {
                return _builder.hasName()
            }
        }
    }
    /**
     * Starts from a fresh builder, so any field the block does not set keeps its default, for
     * example index 0.
     */
    @kotlin.jvm.JvmName("-initializeargument")
    inline fun argument(block: com.telralix.cat.bomxray.javascript.agent.summer.CallsiteKt.ArgumentKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument =
        com.telralix.cat.bomxray.javascript.agent.summer.CallsiteKt.ArgumentKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument.newBuilder()).apply { block() }._build()

    /**
     * Builder DSL for Callsite; every accessor delegates to the one builder passed to _create.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
        private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Builder
    ) {
        companion object {
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Builder): Dsl = Dsl(builder)
        }

        // Returns a new immutable Callsite; the Dsl and its builder should not be reused after
        // this.
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Callsite = _builder.build()

        /**
         * 'function_name' indicates name of the function in the
         * callsite
         */
        var functionName: kotlin.String
            @JvmName("getFunctionName")
            get() = _builder.getFunctionName()
            @JvmName("setFunctionName")
            set(value) {
                _builder.setFunctionName(value)
            }
        /**
         * 'function_name' indicates name of the function in the
         * callsite
         */
        fun clearFunctionName() {
            // After clearing, hasFunctionName is false and the getter gives the default rather
            // than null.
            _builder.clearFunctionName()
        }
        /**
         * 'function_name' indicates name of the function in the
         * callsite
         *
         * @return Whether the functionName field is set.
         */
        fun hasFunctionName(): kotlin.Boolean {
            return _builder.hasFunctionName()
        }

        /**
         * 'receiver' indicates object on which the method is invoked,
         * For example, the receiver of `a.b.c0().c1.c2()` is `a.b.c0().c1`
         */
        var receiver: kotlin.String
            @JvmName("getReceiver")
            get() = _builder.getReceiver()
            @JvmName("setReceiver")
            set(value) {
                _builder.setReceiver(value)
            }
        /**
         * 'receiver' indicates object on which the method is invoked,
         * For example, the receiver of `a.b.c0().c1.c2()` is `a.b.c0().c1`
         */
        fun clearReceiver() {
            // After clearing, hasReceiver is false, which separates "no receiver" from a receiver
            // given as an empty string.
            _builder.clearReceiver()
        }
        /**
         * 'receiver' indicates object on which the method is invoked,
         * For example, the receiver of `a.b.c0().c1.c2()` is `a.b.c0().c1`
         *
         * @return Whether the receiver field is set.
         */
        fun hasReceiver(): kotlin.Boolean {
            return _builder.hasReceiver()
        }

        /**
         * 'location' indicates where the callsite is located within the
         * source code
         */
        var location: com.telralix.cat.bomxray.javascript.agent.summer.Location
            @JvmName("getLocation")
            get() = _builder.getLocation()
            @JvmName("setLocation")
            set(value) {
                _builder.setLocation(value)
            }
        /**
         * 'location' indicates where the callsite is located within the
         * source code
         */
        fun clearLocation() {
            // After clearing, the getter still returns a default Location, not null; use
            // hasLocation or locationOrNull to tell the two apart.
            _builder.clearLocation()
        }
        /**
         * 'location' indicates where the callsite is located within the
         * source code
         *
         * @return Whether the location field is set.
         */
        fun hasLocation(): kotlin.Boolean {
            return _builder.hasLocation()
        }
        // Gives null when location is unset, so callers need not compare against a default
        // Location.
        public val Dsl.locationOrNull: com.telralix.cat.bomxray.javascript.agent.summer.Location?
            get() = _builder.locationOrNull

        /**
         * 'scope_id' indicates scope where the call site occurs.
         * Its optional and not required for all analysis
         * -1 means 'global scope'
         */
        var scopeId: kotlin.Int
            @JvmName("getScopeId")
            get() = _builder.getScopeId()
            @JvmName("setScopeId")
            set(value) {
                _builder.setScopeId(value)
            }
        /**
         * 'scope_id' indicates scope where the call site occurs.
         * Its optional and not required for all analysis
         * -1 means 'global scope'
         */
        fun clearScopeId() {
            // Clearing gives the default 0, which is not the -1 global-scope marker; hasScopeId
            // then returns false.
            _builder.clearScopeId()
        }
        /**
         * 'scope_id' indicates scope where the call site occurs.
         * Its optional and not required for all analysis
         * -1 means 'global scope'
         *
         * @return Whether the scopeId field is set.
         */
        fun hasScopeId(): kotlin.Boolean {
            return _builder.hasScopeId()
        }

        /**
         * An uninstantiable, behaviorless type to represent the field in
         * generics.
         */
        @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
        class ArgumentsProxy private constructor() : DslProxy()
        /**
         * 'arguments' specifies provided argument using either
         * [index, name] pair
         */
         val arguments: com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument, ArgumentsProxy>
            // Each read wraps the builder's current list, so arguments added later show up on the
            // next read.
            @kotlin.jvm.JvmSynthetic
            get() = com.google.protobuf.kotlin.DslList(
                _builder.getArgumentsList()
            )
        /**
         * 'arguments' specifies provided argument using either
         * [index, name] pair
         *
         * @param value The arguments to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("addArguments")
        fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument, ArgumentsProxy>.add(value: com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument) {
            /**
             * Appends to the end; the list keeps insertion order and does not drop duplicates.
             */
            _builder.addArguments(value)
        }
        /**
         * 'arguments' specifies provided argument using either
         * [index, name] pair
         *
         * @param value The arguments to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("plusAssignArguments")
        inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument, ArgumentsProxy>.plusAssign(value: com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument) {
            add(value)
        }
        /**
         * 'arguments' specifies provided argument using either
         * [index, name] pair
         *
         * @param values The arguments to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("addAllArguments")
        fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument, ArgumentsProxy>.addAll(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument>) {
            _builder.addAllArguments(values)
        }
        /**
         * 'arguments' specifies provided argument using either
         * [index, name] pair
         *
         * @param values The arguments to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("plusAssignAllArguments")
        inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument, ArgumentsProxy>.plusAssign(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument>) {
            addAll(values)
        }
        /**
         * 'arguments' specifies provided argument using either
         * [index, name] pair
         *
         * @param index The index to set the value at.
         * @param value The arguments to set.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("setArguments")
        operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument, ArgumentsProxy>.set(index: kotlin.Int, value: com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument) {
            // Replaces the element at index, so the index must already exist in the list.
            _builder.setArguments(index, value)
        }
        /**
         * 'arguments' specifies provided argument using either
         * [index, name] pair
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("clearArguments")
        fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite.Argument, ArgumentsProxy>.clear() {
            // Empties the whole list, leaving no arguments.
            _builder.clearArguments()
        }
        
    }
}
