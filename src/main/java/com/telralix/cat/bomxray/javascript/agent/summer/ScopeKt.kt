/*
 * Provides a Kotlin builder DSL for the Scope protobuf message and its nested Module, Block,
 * Function, Class and Object messages. Each Dsl class wraps one mutable message builder, and its
 * properties and functions forward every read and write straight to that builder. _build then
 * turns the builder into an immutable message. Each factory function (module, block, function,
 * class_, object_) follows the same order: create a fresh builder, wrap it with _create, run the
 * caller's lambda on the wrapper, then call _build. Repeated fields are exposed as DslList views,
 * and their extension functions change the builder rather than the view.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

import kotlin.jvm.JvmName

/**
 * Holds the Scope Dsl, the five nested-message factories and one holder object per nested message,
 * each holding that message's own Dsl.
 */
object ScopeKt {
  /**
   * Wraps a Scope.Builder that only this instance reaches, so every change made in a DSL lambda
   * lands in the message that _build later returns. ProtoDslMarker is a DslMarker, so inside a
   * nested lambda such as module { } an unqualified name cannot silently resolve to this outer
   * Scope receiver.
   */
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    @kotlin.jvm.JvmField
    private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Builder
  ) {
    /**
     * _create and _build are internal but marked PublishedApi because public inline functions call
     * them, and inline bodies may only reach published members.
     */
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Builder): Dsl = Dsl(builder)
    }

    /**
     * Builds from the wrapped builder's current state; setters applied after this call do not
     * change the message already returned.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Scope = _builder.build()

    /**
     * id has no has-method, so an unset id cannot be told apart from one set to 0: both read as 0,
     * and clearId returns it to 0.
     */
    var id: kotlin.Int
      @JvmName("getId")
      get() = _builder.getId()
      @JvmName("setId")
      set(value) {
        _builder.setId(value)
      }
    fun clearId() {
      _builder.clearId()
    }

    /**
     * kind and kindValue are two views of one enum field; setting either replaces what the other
     * reads.
     */
    var kind: com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind
      @JvmName("getKind")
      get() = _builder.getKind()
      @JvmName("setKind")
      set(value) {
        _builder.setKind(value)
      }
    /**
     * Reads and writes the raw enum number, so a number outside ScopeKind can still be stored and
     * read back. Reading kind for such a number does not return a regular ScopeKind constant.
     */
    var kindValue: kotlin.Int
      @JvmName("getKindValue")
      get() = _builder.getKindValue()
      @JvmName("setKindValue")
      set(value) {
        _builder.setKindValue(value)
      }
    fun clearKind() {
      _builder.clearKind()
    }

    /**
     * Unlike id, parentId tracks presence: hasParentId reports whether it was set, even when it
     * was set to 0, and clearParentId makes it unset again.
     */
    var parentId: kotlin.Int
      @JvmName("getParentId")
      get() = _builder.getParentId()
      @JvmName("setParentId")
      set(value) {
        _builder.setParentId(value)
      }
    fun clearParentId() {
      _builder.clearParentId()
    }
    /**
     * @return Whether the parentId field is set.
     */
    fun hasParentId(): kotlin.Boolean {
      return _builder.hasParentId()
    }

    /**
     * Reading location when it is unset gives the default Location instance rather than null, so
     * callers check hasLocation or use locationOrNull to tell the cases apart.
     */
    var location: com.telralix.cat.bomxray.javascript.agent.summer.Location
      @JvmName("getLocation")
      get() = _builder.getLocation()
      @JvmName("setLocation")
      set(value) {
        _builder.setLocation(value)
      }
    fun clearLocation() {
      _builder.clearLocation()
    }
    /**
     * @return Whether the location field is set.
     */
    fun hasLocation(): kotlin.Boolean {
      return _builder.hasLocation()
    }
    /**
     * Returns null when location is unset and the stored Location otherwise. This avoids mistaking
     * the default instance for a real value.
     */
    val com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.Dsl.locationOrNull: com.telralix.cat.bomxray.javascript.agent.summer.Location?
      get() = _builder.locationOrNull

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class CallsitesProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

     /**
      * Each read wraps the builder's current list in a new DslList. The list therefore stays a
      * val, and changes go through the extension functions below, which call the builder. The
      * CallsitesProxy type argument keeps these extensions from matching lists of any other field.
      */
     val callsites: com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite, CallsitesProxy>
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getCallsitesList()
      )
    /**
     * @param value The callsites to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addCallsites")
    fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite, CallsitesProxy>.add(value: com.telralix.cat.bomxray.javascript.agent.summer.Callsite) {
      /**
       * Appends to the end of the builder's callsites, so order of calls becomes element order in
       * the built Scope.
       */
      _builder.addCallsites(value)
    }
    /**
     * @param value The callsites to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignCallsites")
    inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite, CallsitesProxy>.plusAssign(value: com.telralix.cat.bomxray.javascript.agent.summer.Callsite) {
      // Lets callers write callsites += x. The inline body resolves add to the builder-backed
      // extension above, not to a list method.
      add(value)
    }
    /**
     * @param values The callsites to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllCallsites")
    fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite, CallsitesProxy>.addAll(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Callsite>) {
      // Appends each element of values in iteration order; an empty Iterable leaves the list
      // unchanged.
      _builder.addAllCallsites(values)
    }
    /**
     * @param values The callsites to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllCallsites")
    inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite, CallsitesProxy>.plusAssign(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Callsite>) {
      addAll(values)
    }
    /**
     * @param index The index to set the value at.
     * @param value The callsites to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setCallsites")
    operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite, CallsitesProxy>.set(index: kotlin.Int, value: com.telralix.cat.bomxray.javascript.agent.summer.Callsite) {
      // Replaces an existing element and cannot grow the list: an index outside 0 until size
      // throws IndexOutOfBoundsException from the builder.
      _builder.setCallsites(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearCallsites")
    fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Callsite, CallsitesProxy>.clear() {
      // Empties only the callsites field; bindings and every other field keep their values.
      _builder.clearCallsites()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class BindingsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

     /**
      * Mirrors callsites for Binding elements. BindingsProxy makes this a different DslList type
      * from callsites, so the bindings extensions never match the callsites list.
      */
     val bindings: com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Binding, BindingsProxy>
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getBindingsList()
      )
    /**
     * @param value The bindings to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addBindings")
    fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Binding, BindingsProxy>.add(value: com.telralix.cat.bomxray.javascript.agent.summer.Binding) {
      _builder.addBindings(value)
    }
    /**
     * @param value The bindings to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignBindings")
    inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Binding, BindingsProxy>.plusAssign(value: com.telralix.cat.bomxray.javascript.agent.summer.Binding) {
      add(value)
    }
    /**
     * @param values The bindings to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllBindings")
    fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Binding, BindingsProxy>.addAll(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Binding>) {
      _builder.addAllBindings(values)
    }
    /**
     * @param values The bindings to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllBindings")
    inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Binding, BindingsProxy>.plusAssign(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Binding>) {
      addAll(values)
    }
    /**
     * @param index The index to set the value at.
     * @param value The bindings to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setBindings")
    operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Binding, BindingsProxy>.set(index: kotlin.Int, value: com.telralix.cat.bomxray.javascript.agent.summer.Binding) {
      _builder.setBindings(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearBindings")
    fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Binding, BindingsProxy>.clear() {
      _builder.clearBindings()
    }

    /**
     * module, block, function, class_ and object_ are members of one oneof reported by itCase.
     * Under protobuf oneof rules, setting any of them replaces whichever member was set before.
     * Reading a member that is not the current case returns its default instance.
     */
    var module: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Module
      @JvmName("getModule")
      get() = _builder.getModule()
      @JvmName("setModule")
      set(value) {
        _builder.setModule(value)
      }
    fun clearModule() {
      _builder.clearModule()
    }
    /**
     * @return Whether the module field is set.
     */
    fun hasModule(): kotlin.Boolean {
      return _builder.hasModule()
    }

    /**
     * Setting block, even to an empty Block, makes block the current case in itCase and drops any
     * other member.
     */
    var block: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Block
      @JvmName("getBlock")
      get() = _builder.getBlock()
      @JvmName("setBlock")
      set(value) {
        _builder.setBlock(value)
      }
    fun clearBlock() {
      _builder.clearBlock()
    }
    /**
     * @return Whether the block field is set.
     */
    fun hasBlock(): kotlin.Boolean {
      return _builder.hasBlock()
    }

    /**
     * hasFunction is true only while function is the current oneof case.
     */
    var function: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Function
      @JvmName("getFunction")
      get() = _builder.getFunction()
      @JvmName("setFunction")
      set(value) {
        _builder.setFunction(value)
      }
    fun clearFunction() {
      _builder.clearFunction()
    }
    /**
     * @return Whether the function field is set.
     */
    fun hasFunction(): kotlin.Boolean {
      return _builder.hasFunction()
    }

    /**
     * The builder accessors end in an underscore because getClass would clash with the JVM's
     * Object.getClass.
     */
    var class_: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Class
      @JvmName("getClass_")
      get() = _builder.getClass_()
      @JvmName("setClass_")
      set(value) {
        _builder.setClass_(value)
      }
    fun clearClass_() {
      _builder.clearClass_()
    }
    /**
     * @return Whether the class_ field is set.
     */
    fun hasClass_(): kotlin.Boolean {
      return _builder.hasClass_()
    }

    /**
     * The property is object_ because object is a Kotlin keyword, while the builder accessors are
     * plain getObject and setObject, since they clash with nothing.
     */
    var object_: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Object
      @JvmName("getObject_")
      get() = _builder.getObject()
      @JvmName("setObject_")
      set(value) {
        _builder.setObject(value)
      }
    fun clearObject_() {
      _builder.clearObject()
    }
    /**
     * @return Whether the object field is set.
     */
    fun hasObject_(): kotlin.Boolean {
      return _builder.hasObject()
    }

    /**
     * Read-only: it reports which oneof member is set, or the not-set case when none is set, and
     * changes only through the member setters and clearIt.
     */
    val itCase: com.telralix.cat.bomxray.javascript.agent.summer.Scope.ItCase
      @JvmName("getItCase")
      get() = _builder.getItCase()

    /**
     * Unsets whichever of module, block, function, class_ or object_ is current. After this, every
     * has-method for them returns false.
     */
    fun clearIt() {
      _builder.clearIt()
    }
  }

  /**
   * The JVM name starts with a dash, which is not a valid Java identifier, so only Kotlin callers
   * use this factory. Each call starts from a new builder, so no state carries over between calls.
   */
  @kotlin.jvm.JvmName("-initializemodule")
  inline fun module(block: com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.ModuleKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Module =
    com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.ModuleKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.Scope.Module.newBuilder()).apply { block() }._build()
  /**
   * Holds the Module Dsl that the module factory wraps around Scope.Module.Builder.
   */
  object ModuleKt {
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
      @kotlin.jvm.JvmField
      private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Module.Builder
    ) {
      companion object {
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Module.Builder): Dsl = Dsl(builder)
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Module = _builder.build()

      /**
       * name has no has-method, so an unset name and an explicitly set default read the same.
       */
      var name: kotlin.String
        @JvmName("getName")
        get() = _builder.getName()
        @JvmName("setName")
        set(value) {
          _builder.setName(value)
        }
      fun clearName() {
        _builder.clearName()
      }

       /**
        * Works like callsites in Scope's Dsl: the view is rebuilt on every read, and additions,
        * replacements and clearing go to the builder through the extensions below, in call order.
        */
       val imports: com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Import, ImportsProxy>
        @kotlin.jvm.JvmSynthetic
        get() = com.google.protobuf.kotlin.DslList(
          _builder.getImportsList()
        )
      /**
       * @param value The imports to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("addImports")
      fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Import, ImportsProxy>.add(value: com.telralix.cat.bomxray.javascript.agent.summer.Import) {
        _builder.addImports(value)
      }
      /**
       * @param value The imports to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("plusAssignImports")
      inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Import, ImportsProxy>.plusAssign(value: com.telralix.cat.bomxray.javascript.agent.summer.Import) {
        add(value)
      }
      /**
       * @param values The imports to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("addAllImports")
      fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Import, ImportsProxy>.addAll(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Import>) {
        _builder.addAllImports(values)
      }
      /**
       * @param values The imports to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("plusAssignAllImports")
      inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Import, ImportsProxy>.plusAssign(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Import>) {
        addAll(values)
      }
      /**
       * @param index The index to set the import at.
       * @param value The imports to set.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("setImports")
      operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Import, ImportsProxy>.set(index: kotlin.Int, value: com.telralix.cat.bomxray.javascript.agent.summer.Import) {
        _builder.setImports(index, value)
      }
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("clearImports")
      fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Import, ImportsProxy>.clear() {
        _builder.clearImports()
      }

       /**
        * ExportsProxy separates this list's extensions from those of imports, even though both
        * live in the same Dsl.
        */
       val exports: com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Export, ExportsProxy>
        @kotlin.jvm.JvmSynthetic
        get() = com.google.protobuf.kotlin.DslList(
          _builder.getExportsList()
        )
      /**
       * @param value The exports to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("addExports")
      fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Export, ExportsProxy>.add(value: com.telralix.cat.bomxray.javascript.agent.summer.Export) {
        _builder.addExports(value)
      }
      /**
       * @param value The exports to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("plusAssignExports")
      inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Export, ExportsProxy>.plusAssign(value: com.telralix.cat.bomxray.javascript.agent.summer.Export) {
        add(value)
      }
      /**
       * @param values The exports to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("addAllExports")
      fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Export, ExportsProxy>.addAll(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Export>) {
        _builder.addAllExports(values)
      }
      /**
       * @param values The exports to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("plusAssignAllExports")
      inline operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Export, ExportsProxy>.plusAssign(values: kotlin.collections.Iterable<com.telralix.cat.bomxray.javascript.agent.summer.Export>) {
        addAll(values)
      }
      /**
       * @param index The index to set the value at.
       * @param value The exports to set.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("setExports")
      operator fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Export, ExportsProxy>.set(index: kotlin.Int, value: com.telralix.cat.bomxray.javascript.agent.summer.Export) {
        _builder.setExports(index, value)
      }
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("clearExports")
      fun com.google.protobuf.kotlin.DslList<com.telralix.cat.bomxray.javascript.agent.summer.Export, ExportsProxy>.clear() {
        _builder.clearExports()
      }

      /**
       * An uninstantiable, behaviorless type to represent the field in
       * generics.
       */
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      class ImportsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

      /**
       * An uninstantiable, behaviorless type to represent the field in
       * generics.
       */
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      class ExportsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

    }
  }
  /**
   * Inside this function the parameter named block shadows the function itself, so block() runs
   * the caller's lambda and does not recurse.
   */
  @kotlin.jvm.JvmName("-initializeblock")
  inline fun block(block: com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.BlockKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Block =
    com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.BlockKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.Scope.Block.newBuilder()).apply { block() }._build()
  /**
   * This Dsl exposes no fields, so block { } always builds a Block with nothing set. It is still
   * useful as a oneof member, because setting it marks block as Scope's current case.
   */
  object BlockKt {
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
      @kotlin.jvm.JvmField
      private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Block.Builder
    ) {
      companion object {
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Block.Builder): Dsl = Dsl(builder)
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Block = _builder.build()
    }
  }
  /**
   * Builds a Scope.Function from the lambda; the result is usually assigned to the function
   * property of Scope's Dsl.
   */
  @kotlin.jvm.JvmName("-initializefunction")
  inline fun function(block: com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.FunctionKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Function =
    com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.FunctionKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.Scope.Function.newBuilder()).apply { block() }._build()
  object FunctionKt {
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
      @kotlin.jvm.JvmField
      private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Function.Builder
    ) {
      companion object {
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Function.Builder): Dsl = Dsl(builder)
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Function = _builder.build()

      /**
       * Unlike Module's name, this name tracks presence: hasName is true after any setName call,
       * including one with an empty value, until clearName.
       */
      var name: kotlin.String
        @JvmName("getName")
        get() = _builder.getName()
        @JvmName("setName")
        set(value) {
          _builder.setName(value)
        }
      fun clearName() {
        _builder.clearName()
      }
      /**
       * @return Whether the name field is set.
       */
      fun hasName(): kotlin.Boolean {
        return _builder.hasName()
      }

      /**
       * exported and exportedValue share one enum field, so a number stored through exportedValue
       * that ExportedKind does not define stays readable there. clearExported resets both views.
       */
      var exported: com.telralix.cat.bomxray.javascript.agent.summer.ExportedKind
        @JvmName("getExported")
        get() = _builder.getExported()
        @JvmName("setExported")
        set(value) {
          _builder.setExported(value)
        }
      var exportedValue: kotlin.Int
        @JvmName("getExportedValue")
        get() = _builder.getExportedValue()
        @JvmName("setExportedValue")
        set(value) {
          _builder.setExportedValue(value)
        }
      fun clearExported() {
        _builder.clearExported()
      }
    }
  }
  /**
   * Uses the same factory sequence as module, and this name also ends in an underscore because
   * class is a Kotlin keyword.
   */
  @kotlin.jvm.JvmName("-initializeclass_")
  inline fun class_(block: com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.ClassKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Class =
    com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.ClassKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.Scope.Class.newBuilder()).apply { block() }._build()
  object ClassKt {
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
      @kotlin.jvm.JvmField
      private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Class.Builder
    ) {
      companion object {
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Class.Builder): Dsl = Dsl(builder)
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Class = _builder.build()

      /**
       * This Dsl has the same fields and presence rules as Function's: name is optional with
       * hasName, and exported is an open enum.
       */
      var name: kotlin.String
        @JvmName("getName")
        get() = _builder.getName()
        @JvmName("setName")
        set(value) {
          _builder.setName(value)
        }
      fun clearName() {
        _builder.clearName()
      }
      /**
       * @return Whether the name field is set.
       */
      fun hasName(): kotlin.Boolean {
        return _builder.hasName()
      }

      var exported: com.telralix.cat.bomxray.javascript.agent.summer.ExportedKind
        @JvmName("getExported")
        get() = _builder.getExported()
        @JvmName("setExported")
        set(value) {
          _builder.setExported(value)
        }
      var exportedValue: kotlin.Int
        @JvmName("getExportedValue")
        get() = _builder.getExportedValue()
        @JvmName("setExportedValue")
        set(value) {
          _builder.setExportedValue(value)
        }
      fun clearExported() {
        _builder.clearExported()
      }
    }
  }
  /**
   * Builds a Scope.Object; because ObjectKt.Dsl declares no fields, the lambda can set nothing on
   * it.
   */
  @kotlin.jvm.JvmName("-initializeobject_")
  inline fun object_(block: com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.ObjectKt.Dsl.() -> kotlin.Unit): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Object =
    com.telralix.cat.bomxray.javascript.agent.summer.ScopeKt.ObjectKt.Dsl._create(com.telralix.cat.bomxray.javascript.agent.summer.Scope.Object.newBuilder()).apply { block() }._build()
  /**
   * Holds the Object Dsl, whose only members are the _create and _build pair that the object_
   * factory needs.
   */
  object ObjectKt {
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
      @kotlin.jvm.JvmField
      private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Object.Builder
    ) {
      companion object {
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Scope.Object.Builder): Dsl = Dsl(builder)
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Scope.Object = _builder.build()
    }
  }
}
