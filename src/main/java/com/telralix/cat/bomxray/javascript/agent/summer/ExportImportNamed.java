/*
 * Models one named entry of an export or import statement as an immutable protobuf message: a
 * local name, an export name and a flag for the shorthand form where one name stands for both.
 * Values go into the nested Builder, which records each set field in a bit mask; buildPartial then
 * copies only the marked fields into a new message. Parsing runs through PARSER, which feeds a
 * CodedInputStream tag by tag into Builder.mergeFrom. Serialization walks the same three fields in
 * number order and skips any that hold their default value. Each string field is stored as an
 * Object holding either a String or a ByteString, converted on demand and cached in whichever form
 * was last asked for.
 */
package com.telralix.cat.bomxray.javascript.agent.summer;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

/**
   * Valid in export and imports.
   * [local] as [exported/imported]
   * [local] as [imported]
   * [exported] as [local]
 **/
public final class ExportImportNamed extends GeneratedMessage implements ExportImportNamedOrBuilder {
  private static final long serialVersionUID = 0L;
  static {
    // Rejects, at class load, a protobuf runtime that is not compatible with the version numbers
    // given here, so a mismatch fails early instead of during parsing.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 28,
      /* patch= */ 2,
      /* suffix= */ "",
      ExportImportNamed.class.getName());
  }
  // Use ExportImportNamed.newBuilder() to construct.
  private ExportImportNamed(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Reached only from the static initializer that creates DEFAULT_INSTANCE, so the shared default
   * holds two empty strings and false.
   */
  private ExportImportNamed() {
    localName_ = "";
    exportName_ = "";
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Summer.internal_static_bomxray_agent_summer_ExportImportNamed_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective accessors on first use; later calls
    // return the same table.
    return Summer.internal_static_bomxray_agent_summer_ExportImportNamed_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ExportImportNamed.class, Builder.class);
  }

  /**
   * On the wire this field's tag is (1 << 3) | 2 = 10, the value the parser switches on for a
   * length-delimited string.
   */
  public static final int LOCAL_NAME_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString for the same text; volatile so that the form cached by
   * one thread's getter is seen whole by others.
   */
  @SuppressWarnings("serial")
  private volatile Object localName_ = "";
  /**
   * <code>string local_name = 1;</code>
   * @return The localName.
   */
  @Override
  public String getLocalName() {
    // A ByteString here comes from the Builder's byte setter or from an earlier getLocalNameBytes
    // call; it is decoded as UTF-8 once and the String replaces it, so later calls skip the
    // decode.
    Object ref = localName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      localName_ = s;
      return s;
    }
  }
  /**
   * <code>string local_name = 1;</code>
   * @return The bytes for localName.
   */
  @Override
  public ByteString
      getLocalNameBytes() {
    // The mirror of getLocalName: a stored String is encoded to UTF-8 and the ByteString is
    // cached, so the field flips form depending on which getter ran last, while the text stays the
    // same.
    Object ref = localName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      localName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Tag on the wire is (2 << 3) | 2 = 18.
   */
  public static final int EXPORT_NAME_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object exportName_ = "";
  /**
   * <code>string export_name = 2;</code>
   * @return The exportName.
   */
  @Override
  public String getExportName() {
    // Same lazy decode-and-cache as getLocalName, applied to the export name.
    Object ref = exportName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      exportName_ = s;
      return s;
    }
  }
  /**
   * <code>string export_name = 2;</code>
   * @return The bytes for exportName.
   */
  @Override
  public ByteString
      getExportNameBytes() {
    Object ref = exportName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      exportName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Tag on the wire is (3 << 3) | 0 = 24, a varint.
   */
  public static final int AS_STRING_FIELD_NUMBER = 3;
  private boolean asString_ = false;
  /**
   * <pre>
   * `foo` instead of `foo as foo`
   * </pre>
   *
   * <code>bool as_string = 3;</code>
   * @return The asString.
   */
  @Override
  public boolean getAsString() {
    return asString_;
  }

  /**
   * Cache of the initialization check: -1 means not yet computed, 1 true, 0 false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field here is required, so the check always settles at true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Empty strings and false are not written at all, so a field explicitly set to "" produces the
    // same bytes as one never set.
    if (!isStringEmpty(localName_)) {
      GeneratedMessage.writeString(output, 1, localName_);
    }
    if (!isStringEmpty(exportName_)) {
      GeneratedMessage.writeString(output, 2, exportName_);
    }
    if (asString_ != false) {
      output.writeBool(3, asString_);
    }
    // Fields the parser did not recognise are written back after the known ones, so a round trip
    // keeps them.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // The size is computed once and reused; -1 means not yet computed, and caching is sound
    // because the message cannot change after it is built.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!isStringEmpty(localName_)) {
      // The count covers tag, length prefix and bytes: local name "foo" costs 1 + 1 + 3 = 5 bytes.
      size += GeneratedMessage.computeStringSize(1, localName_);
    }
    if (!isStringEmpty(exportName_)) {
      size += GeneratedMessage.computeStringSize(2, exportName_);
    }
    if (asString_ != false) {
      // A true flag always costs 2 bytes: one for tag 24 and one for the value.
      size += CodedOutputStream.computeBoolSize(3, asString_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof ExportImportNamed)) {
      // Any other object type falls back to the superclass comparison rather than returning false
      // outright.
      return super.equals(obj);
    }
    ExportImportNamed other = (ExportImportNamed) obj;

    // Comparison goes through the getters, so one side storing a ByteString and the other a String
    // for the same text still counts as equal.
    if (!getLocalName()
        .equals(other.getLocalName())) return false;
    if (!getExportName()
        .equals(other.getExportName())) return false;
    if (getAsString()
        != other.getAsString()) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero stands for not yet computed, so a hash that works out to exactly 0 is recomputed on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes the descriptor, then each field number and value with its own multiplier, then unknown
    // fields; int overflow simply wraps.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + LOCAL_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getLocalName().hashCode();
    hash = (37 * hash) + EXPORT_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getExportName().hashCode();
    hash = (37 * hash) + AS_STRING_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getAsString());
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ExportImportNamed parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // All parseFrom overloads delegate to PARSER; the in-memory ones throw
    // InvalidProtocolBufferException on malformed input.
    return PARSER.parseFrom(data);
  }
  public static ExportImportNamed parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ExportImportNamed parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ExportImportNamed parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ExportImportNamed parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ExportImportNamed parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ExportImportNamed parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // The stream overloads unwrap parser errors so callers see the underlying IOException when
    // reading the stream failed.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ExportImportNamed parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static ExportImportNamed parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first and parses exactly that many bytes, so several messages
    // can be read one after another from one stream.
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static ExportImportNamed parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ExportImportNamed parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ExportImportNamed parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from DEFAULT_INSTANCE gives a fresh, empty Builder through toBuilder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ExportImportNamed prototype) {
    // Only the prototype's non-default fields are copied, as mergeFrom(ExportImportNamed)
    // describes.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    // A builder with a parent reports its changes upward through onChanged, for use when this
    // message is nested in another builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * Valid in export and imports.
   * [local] as [exported/imported]
   * [local] as [imported]
   * [exported] as [local]
   * </pre>
   *
   * Protobuf type {@code bomxray.agent.summer.ExportImportNamed}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:bomxray.agent.summer.ExportImportNamed)
      ExportImportNamedOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Summer.internal_static_bomxray_agent_summer_ExportImportNamed_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Summer.internal_static_bomxray_agent_summer_ExportImportNamed_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ExportImportNamed.class, Builder.class);
    }

    // Construct using ExportImportNamed.newBuilder()
    private Builder() {

    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // Resets the bit mask along with the values, so a later buildPartial copies nothing and the
      // result equals the default instance.
      super.clear();
      bitField0_ = 0;
      localName_ = "";
      exportName_ = "";
      asString_ = false;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Summer.internal_static_bomxray_agent_summer_ExportImportNamed_descriptor;
    }

    @Override
    public ExportImportNamed getDefaultInstanceForType() {
      return ExportImportNamed.getDefaultInstance();
    }

    @Override
    public ExportImportNamed build() {
      // isInitialized always returns true for this type, so build never throws here and returns
      // the same result as buildPartial.
      ExportImportNamed result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ExportImportNamed buildPartial() {
      // The new message starts with "", "" and false from its field initializers; buildPartial0
      // overwrites only the fields the builder marked.
      ExportImportNamed result = new ExportImportNamed(this);
      // With no bits set there is nothing to copy, so the helper call is skipped.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(ExportImportNamed result) {
      int from_bitField0_ = bitField0_;
      // Bit 0x1 is the local name, 0x2 the export name and 0x4 the flag. After only setExportName,
      // bitField0_ is 2 and just exportName_ is copied.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.localName_ = localName_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.exportName_ = exportName_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.asString_ = asString_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A message of this exact type takes the field-by-field merge below; any other Message goes
      // through the superclass merge.
      if (other instanceof ExportImportNamed) {
        return mergeFrom((ExportImportNamed)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ExportImportNamed other) {
      // Merging the default instance would change nothing, so it returns at once.
      if (other == ExportImportNamed.getDefaultInstance()) return this;
      // Only a non-empty name overwrites; merging in a message whose local name is "" keeps
      // whatever this builder already holds.
      if (!other.getLocalName().isEmpty()) {
        localName_ = other.localName_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (!other.getExportName().isEmpty()) {
        exportName_ = other.exportName_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      // A false flag in the source never clears a true flag already set here.
      if (other.getAsString() != false) {
        setAsString(other.getAsString());
      }
      // onChanged runs once more after the unknown fields are merged, even when no known field
      // changed.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected before any input is consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is field number << 3 | wire type; readTag returns 0 at end of input, which
          // ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // readStringRequireUtf8 fails with InvalidProtocolBufferException on invalid UTF-8
              // instead of storing bad text.
              localName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              exportName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 24: {
              // If a field appears more than once in the input, each occurrence overwrites the
              // last, so the final one wins.
              asString_ = input.readBool();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            // Unrecognised tags, such as a field 4, are kept as unknown fields; parseUnknownField
            // returns false on an end-group tag, which also stops the loop.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the original IOException when the parse error only wrapped
        // one.
        throw e.unwrapIOException();
      } finally {
        // Runs on success and on failure alike, so listeners learn of fields read before an error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * One bit per field, set by the setters and the parser and cleared by the clear methods;
     * buildPartial0 reads it.
     */
    private int bitField0_;

    private Object localName_ = "";
    /**
     * <code>string local_name = 1;</code>
     * @return The localName.
     */
    public String getLocalName() {
      Object ref = localName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        localName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string local_name = 1;</code>
     * @return The bytes for localName.
     */
    public ByteString
        getLocalNameBytes() {
      Object ref = localName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        localName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string local_name = 1;</code>
     * @param value The localName to set.
     * @return This builder for chaining.
     */
    public Builder setLocalName(
        String value) {
      // Null is refused, but "" is accepted and still sets the bit; the built message then writes
      // nothing for this field.
      if (value == null) { throw new NullPointerException(); }
      localName_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string local_name = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearLocalName() {
      // Restores the default's empty name and clears the bit, so buildPartial leaves the field at
      // its initial value.
      localName_ = getDefaultInstance().getLocalName();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string local_name = 1;</code>
     * @param value The bytes for localName to set.
     * @return This builder for chaining.
     */
    public Builder setLocalNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Refuses bytes that are not valid UTF-8, keeping the same rule the parser applies, so
      // getLocalName can later decode them.
      checkByteStringIsUtf8(value);
      localName_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private Object exportName_ = "";
    /**
     * <code>string export_name = 2;</code>
     * @return The exportName.
     */
    public String getExportName() {
      Object ref = exportName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        exportName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string export_name = 2;</code>
     * @return The bytes for exportName.
     */
    public ByteString
        getExportNameBytes() {
      Object ref = exportName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        exportName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string export_name = 2;</code>
     * @param value The exportName to set.
     * @return This builder for chaining.
     */
    public Builder setExportName(
        String value) {
      // Same contract as setLocalName, using bit 0x2.
      if (value == null) { throw new NullPointerException(); }
      exportName_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string export_name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearExportName() {
      // Restores the empty export name and clears bit 0x2.
      exportName_ = getDefaultInstance().getExportName();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string export_name = 2;</code>
     * @param value The bytes for exportName to set.
     * @return This builder for chaining.
     */
    public Builder setExportNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Validates UTF-8 before storing, as setLocalNameBytes does.
      checkByteStringIsUtf8(value);
      exportName_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private boolean asString_;
    /**
     * <pre>
     * `foo` instead of `foo as foo`
     * </pre>
     *
     * <code>bool as_string = 3;</code>
     * @return The asString.
     */
    @Override
    public boolean getAsString() {
      return asString_;
    }
    /**
     * <pre>
     * `foo` instead of `foo as foo`
     * </pre>
     *
     * <code>bool as_string = 3;</code>
     * @param value The asString to set.
     * @return This builder for chaining.
     */
    public Builder setAsString(boolean value) {

      // Even false sets bit 0x4; buildPartial then copies false, which writeTo omits.
      asString_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * `foo` instead of `foo as foo`
     * </pre>
     *
     * <code>bool as_string = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearAsString() {
      // Clears bit 0x4 and resets the flag, leaving the built message at its default false.
      bitField0_ = (bitField0_ & ~0x00000004);
      asString_ = false;
      onChanged();
      return this;
    }

  }

  // @@protoc_insertion_point(class_scope:bomxray.agent.summer.ExportImportNamed)
  private static final ExportImportNamed DEFAULT_INSTANCE;
  static {
    // Created once at class load and shared; newBuilder, toBuilder, mergeFrom and the clear
    // methods all compare against or read from it.
    DEFAULT_INSTANCE = new ExportImportNamed();
  }

  public static ExportImportNamed getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ExportImportNamed>
      PARSER = new AbstractParser<ExportImportNamed>() {
    @Override
    public ExportImportNamed parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each failure path attaches a buildPartial of whatever fields were read before the error,
      // so callers can inspect the partial message.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // An uninitialized-message error is reported as an InvalidProtocolBufferException,
        // carrying the partial message like the other failures.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns without an initialization check; the public parseFrom methods rely on the parser's
      // own handling of that step.
      return builder.buildPartial();
    }
  };

  /**
   * The same parser instance backs every static parseFrom method and getParserForType.
   */
  public static Parser<ExportImportNamed> parser() {
    return PARSER;
  }

  @Override
  public Parser<ExportImportNamed> getParserForType() {
    return PARSER;
  }

  @Override
  public ExportImportNamed getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
