package com.telralix.cat.bomxray.javascript.agent.summer;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * source has no presence, so an unset source reads as the empty string and cannot be told apart
 * from one set to empty.
 */
public interface ImportOrBuilder extends
    // @@protoc_insertion_point(interface_extends:bomxray.agent.summer.Import)
    MessageOrBuilder {

  /**
   * <code>string source = 1;</code>
   * @return The source.
   */
  String getSource();
  /**
   * <code>string source = 1;</code>
   * @return The bytes for source.
   */
  ByteString
      getSourceBytes();

  /**
   * <pre>
   * import Foo from &quot;./foo&quot;;
   * import * as thepoth from 'path';
   * import {foo} from 'bah'
   * const zomg = require('zomg');
   * const {foo} = require('boo');
   * </pre>
   *
   * <code>string kind = 2;</code>
   * @return Whether the kind field is set.
   */
  boolean hasKind();
  /**
   * <pre>
   * import Foo from &quot;./foo&quot;;
   * import * as thepoth from 'path';
   * import {foo} from 'bah'
   * const zomg = require('zomg');
   * const {foo} = require('boo');
   * </pre>
   *
   * <code>string kind = 2;</code>
   * @return The kind.
   */
  String getKind();
  /**
   * <pre>
   * import Foo from &quot;./foo&quot;;
   * import * as thepoth from 'path';
   * import {foo} from 'bah'
   * const zomg = require('zomg');
   * const {foo} = require('boo');
   * </pre>
   *
   * <code>string kind = 2;</code>
   * @return The bytes for kind.
   */
  ByteString
      getKindBytes();

  /**
   * <code>string local_name = 3;</code>
   * @return Whether the localName field is set.
   */
  boolean hasLocalName();
  /**
   * <code>string local_name = 3;</code>
   * @return The localName.
   */
  String getLocalName();
  /**
   * <code>string local_name = 3;</code>
   * @return The bytes for localName.
   */
  ByteString
      getLocalNameBytes();

  /**
   * <code>bool star = 4;</code>
   * @return Whether the star field is set.
   */
  boolean hasStar();
  /**
   * <code>bool star = 4;</code>
   * @return The star.
   */
  boolean getStar();

  /**
   * <code>string default = 5;</code>
   * @return Whether the default field is set.
   */
  boolean hasDefault();
  /**
   * <code>string default = 5;</code>
   * @return The default.
   */
  String getDefault();
  /**
   * <code>string default = 5;</code>
   * @return The bytes for default.
   */
  ByteString
      getDefaultBytes();

  /**
   * <code>string namespace = 6;</code>
   * @return Whether the namespace field is set.
   */
  boolean hasNamespace();
  /**
   * <code>string namespace = 6;</code>
   * @return The namespace.
   */
  String getNamespace();
  /**
   * <code>string namespace = 6;</code>
   * @return The bytes for namespace.
   */
  ByteString
      getNamespaceBytes();

  /**
   * <code>.bomxray.agent.summer.ExportImportNamed named = 7;</code>
   * @return Whether the named field is set.
   */
  boolean hasNamed();
  /**
   * <code>.bomxray.agent.summer.ExportImportNamed named = 7;</code>
   * @return The named.
   */
  ExportImportNamed getNamed();
  /**
   * <code>.bomxray.agent.summer.ExportImportNamed named = 7;</code>
   */
  ExportImportNamedOrBuilder getNamedOrBuilder();

  /**
   * <pre>
   * the only difference with this and the value being false is `const {}` decomposition style
   * </pre>
   *
   * <code>bool require = 8;</code>
   * @return Whether the require field is set.
   */
  boolean hasRequire();
  /**
   * <pre>
   * the only difference with this and the value being false is `const {}` decomposition style
   * </pre>
   *
   * <code>bool require = 8;</code>
   * @return The require.
   */
  boolean getRequire();

  /**
   * kind, local_name, star, default, namespace and require report presence without being marked
   * optional, so each belongs to a oneof. Setting one member clears the others in its oneof, and
   * getItCase names the set member of `it`. Here default is a string, unlike the int32 default on
   * Export.
   */
  Import.ItCase getItCase();
}
