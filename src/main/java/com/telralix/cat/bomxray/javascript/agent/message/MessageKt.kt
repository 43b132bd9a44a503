package com.telralix.cat.bomxray.javascript.agent.message

/**
 * Protobuf type `com.telralix.cat.bomxray.javascript.agent.message.Message`
 */
public object MessageKt {
  /**
   * The marker stops an inner message block from implicitly calling this outer Dsl's setters.
   */
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.telralix.cat.bomxray.javascript.agent.message.Message.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.telralix.cat.bomxray.javascript.agent.message.Message.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.telralix.cat.bomxray.javascript.agent.message.Message = _builder.build()

    /**
     * <pre>
     * An identifier that associates this message with an individual socket session.
     * </pre>
     */
    public var sessionId: kotlin.String
      /**
       * The explicit JVM name keeps the Java-visible accessor identical to the builder's own
       * method name.
       */
      @JvmName("getSessionId")
      get() = _builder.getSessionId()
      @JvmName("setSessionId")
      set(value) {
        // Protobuf setters reject null with an exception, so an unset id must be cleared rather
        // than assigned null.
        _builder.setSessionId(value)
      }
    /**
     * <pre>
     * An identifier that associates this message with an individual socket session.
     * </pre>
     */
    public fun clearSessionId() {
      // Clearing restores the proto3 default, the empty string, which is indistinguishable on the
      // wire from never having been set.
      _builder.clearSessionId()
    }

    /**
     * <pre>
     * An identifier that associates this message with other messages.
     * </pre>
     */
    public var messageId: kotlin.String
      @JvmName("getMessageId")
      get() = _builder.getMessageId()
      @JvmName("setMessageId")
      set(value) {
        _builder.setMessageId(value)
      }
    /**
     * <pre>
     * An identifier that associates this message with other messages.
     * </pre>
     */
    public fun clearMessageId() {
      // As with the session id, a cleared message id reads back as the empty string.
      _builder.clearMessageId()
    }

    /**
     * ```
     *
     * An identifier that associates this message as a response to a message with the given
     * correlation id. This is an optional member since not all messages are responses to other
     * messages.
     * ```
     */
    public var correlationId: kotlin.String
      /**
       * When unset this getter returns the empty string, so use hasCorrelationId to tell a
       * non-response from an empty id.
       */
      @JvmName("getCorrelationId")
      get() = _builder.getCorrelationId()
      @JvmName("setCorrelationId")
      set(value) {
        _builder.setCorrelationId(value)
      }
    /**
     * ```
     *
     * An identifier that associates this message as a response to a message with the given
     * correlation id. This is an optional member since not all messages are responses to other
     * messages.
     * ```
     */
    public fun clearCorrelationId() {
      // After clearing, hasCorrelationId reports false again.
      _builder.clearCorrelationId()
    }
    /**
     * ```
     *
     * An identifier that associates this message as a response to a message with the given
     * correlation id. This is an optional member since not all messages are responses to other
     * messages.
     * ```
     */
    public fun hasCorrelationId(): kotlin.Boolean {
      // Presence is tracked for this field, unlike the session and message ids.
      return _builder.hasCorrelationId()
    }

    /**
     * ```
     *
     * The serialized version of the message body. This field is optional. Implementors can
     * call `.pack()` and `.unpack()` to serialize and deserialize the entity to and from the Any.
     * ```
     */
    public var body: com.google.protobuf.Any
      /**
       * When no body is set this returns the default empty Any, never null; use getBodyOrNull to
       * detect absence.
       */
      @JvmName("getBody")
      get() = _builder.getBody()
      @JvmName("setBody")
      set(value) {
        // The value is stored as given; later changes need another assignment here.
        _builder.setBody(value)
      }
    /**
     * ```
     *
     * The serialized version of the message body. This field is optional. Implementors can
     * call `.pack()` and `.unpack()` to serialize and deserialize the entity to and from the Any.
     * ```
     */
    public fun clearBody() {
      _builder.clearBody()
    }
    /**
     * ```
     *
     * The serialized version of the message body. This field is optional. Implementors can
     * call `.pack()` and `.unpack()` to serialize and deserialize the entity to and from the Any.
     * ```
     */
    public fun hasBody(): kotlin.Boolean {
      // Check this before unpacking, since an absent body still yields a default Any.
      return _builder.hasBody()
    }

    /**
     * Returns the body of the message being built, or null when no body is set.
     */
    public fun com.telralix.cat.bomxray.javascript.agent.message.MessageKt.Dsl.getBodyOrNull(): com.google.protobuf.Any? {
      // Delegates to the builder extension, so presence is decided by hasBody.
      return this._builder.getBodyOrNull()
    }
  }
}
