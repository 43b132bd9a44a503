package com.telralix.cat.bomxray.javascript.agent.summer

/**
 * ```
 **
 * `Binding` represents an identifier that has been declared in a scope.
 * ```
 *
 * Protobuf type `com.telralix.cat.bomxray.javascript.agent.summer.Binding`
 */
public object BindingKt {
  /**
   * Prevents a nested Location block from implicitly calling this Binding's setters.
   */
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.telralix.cat.bomxray.javascript.agent.summer.Binding.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.summer.Binding.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.telralix.cat.bomxray.javascript.agent.summer.Binding = _builder.build()

    /**
     * <pre>
     * The name of the identifier.
     * </pre>
     */
    public var name: kotlin.String
      /**
       * The getter returns the empty string when no name was set; there is no presence check for
       * it.
       */
      @JvmName("getName")
      get() = _builder.getName()
      @JvmName("setName")
      set(value) {
        _builder.setName(value)
      }
    /**
     * <pre>
     * The name of the identifier.
     * </pre>
     */
    public fun clearName() {
      _builder.clearName()
    }

    /**
     * <pre>
     * The id of the scope to which the identifier belongs.
     * </pre>
     */
    public var scopeId: kotlin.Int
      /**
       * Unset reads as zero, so a scope id of zero cannot be told apart from no scope id.
       */
      @JvmName("getScopeId")
      get() = _builder.getScopeId()
      @JvmName("setScopeId")
      set(value) {
        _builder.setScopeId(value)
      }
    /**
     * <pre>
     * The id of the scope to which the identifier belongs.
     * </pre>
     */
    public fun clearScopeId() {
      // Resets the scope id to zero.
      _builder.clearScopeId()
    }

    /**
     * <pre>
     * The location of the identifier within the source code. optional.
     * </pre>
     */
    public var location: com.telralix.cat.bomxray.javascript.agent.summer.Location
      /**
       * When unset this returns a default Location rather than null; check hasLocation or use
       * getLocationOrNull.
       */
      @JvmName("getLocation")
      get() = _builder.getLocation()
      @JvmName("setLocation")
      set(value) {
        // A null value here throws, so use clearLocation to remove the location.
        _builder.setLocation(value)
      }
    /**
     * <pre>
     * The location of the identifier within the source code. optional.
     * </pre>
     */
    public fun clearLocation() {
      // After clearing, hasLocation reports false and the getter returns the default instance.
      _builder.clearLocation()
    }
    /**
     * <pre>
     * The location of the identifier within the source code. optional.
     * </pre>
     */
    public fun hasLocation(): kotlin.Boolean {
      // Location is a message field, so its presence is tracked separately from its value.
      return _builder.hasLocation()
    }

    /**
     * Returns the location of the binding being built, or null when no location is set.
     */
    public fun com.telralix.cat.bomxray.javascript.agent.summer.BindingKt.Dsl.getLocationOrNull(): com.telralix.cat.bomxray.javascript.agent.summer.Location? {
      // Delegates to the BindingOrBuilder extension, which consults hasLocation.
      return this._builder.getLocationOrNull()
    }
  }
}
