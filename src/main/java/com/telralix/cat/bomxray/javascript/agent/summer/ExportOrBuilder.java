package com.telralix.cat.bomxray.javascript.agent.summer;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * source and kind are optional, so hasSource tells an unset source apart from one explicitly set
 * to the empty string.
 */
public interface ExportOrBuilder extends
    // @@protoc_insertion_point(interface_extends:bomxray.agent.summer.Export)
    MessageOrBuilder {

  /**
   * <code>optional string source = 1;</code>
   * @return Whether the source field is set.
   */
  boolean hasSource();
  /**
   * <code>optional string source = 1;</code>
   * @return The source.
   */
  String getSource();
  /**
   * <code>optional string source = 1;</code>
   * @return The bytes for source.
   */
  ByteString
      getSourceBytes();

  /**
   * <code>optional string kind = 2;</code>
   * @return Whether the kind field is set.
   */
  boolean hasKind();
  /**
   * <code>optional string kind = 2;</code>
   * @return The kind.
   */
  String getKind();
  /**
   * <code>optional string kind = 2;</code>
   * @return The bytes for kind.
   */
  ByteString
      getKindBytes();

  /**
   * <pre>
   * export * from
   * export * as webpack from
   * </pre>
   *
   * <code>bool star = 3;</code>
   * @return Whether the star field is set.
   */
  boolean hasStar();
  /**
   * <pre>
   * export * from
   * export * as webpack from
   * </pre>
   *
   * <code>bool star = 3;</code>
   * @return The star.
   */
  boolean getStar();

  /**
   * <code>int32 default = 4;</code>
   * @return Whether the default field is set.
   */
  boolean hasDefault();
  /**
   * <code>int32 default = 4;</code>
   * @return The default.
   */
  int getDefault();

  /**
   * <pre>
   * `export * as foo from`
   * </pre>
   *
   * <code>string namespace = 5;</code>
   * @return Whether the namespace field is set.
   */
  boolean hasNamespace();
  /**
   * <pre>
   * `export * as foo from`
   * </pre>
   *
   * <code>string namespace = 5;</code>
   * @return The namespace.
   */
  String getNamespace();
  /**
   * <pre>
   * `export * as foo from`
   * </pre>
   *
   * <code>string namespace = 5;</code>
   * @return The bytes for namespace.
   */
  ByteString
      getNamespaceBytes();

  /**
   * <code>.bomxray.agent.summer.ExportImportNamed named = 6;</code>
   * @return Whether the named field is set.
   */
  boolean hasNamed();
  /**
   * <code>.bomxray.agent.summer.ExportImportNamed named = 6;</code>
   * @return The named.
   */
  ExportImportNamed getNamed();
  /**
   * <code>.bomxray.agent.summer.ExportImportNamed named = 6;</code>
   */
  ExportImportNamedOrBuilder getNamedOrBuilder();

  /**
   * star, default and namespace report presence without being marked optional, so each belongs to
   * a oneof, and setting one member of a oneof clears the others. getItCase names the set member
   * of `it`. Here default is an int32, not the string Import uses.
   */
  Export.ItCase getItCase();
}
