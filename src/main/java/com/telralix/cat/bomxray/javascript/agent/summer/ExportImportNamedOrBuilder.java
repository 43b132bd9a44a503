package com.telralix.cat.bomxray.javascript.agent.summer;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the message and its builder, so callers can read the names and the
 * asString flag from either one without building first.
 */
public interface ExportImportNamedOrBuilder extends
    // @@protoc_insertion_point(interface_extends:bomxray.agent.summer.ExportImportNamed)
    MessageOrBuilder {

  /**
   * <code>string local_name = 1;</code>
   * @return The localName.
   */
  String getLocalName();
  /**
   * <code>string local_name = 1;</code>
   * @return The bytes for localName.
   */
  ByteString
      getLocalNameBytes();

  /**
   * <code>string export_name = 2;</code>
   * @return The exportName.
   */
  String getExportName();
  /**
   * <code>string export_name = 2;</code>
   * @return The bytes for exportName.
   */
  ByteString
      getExportNameBytes();

  /**
   * <pre>
   * `foo` instead of `foo as foo`
   * </pre>
   *
   * <code>bool as_string = 3;</code>
   * @return The asString.
   */
  boolean getAsString();
}
