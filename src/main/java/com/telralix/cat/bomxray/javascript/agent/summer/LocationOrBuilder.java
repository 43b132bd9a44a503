package com.telralix.cat.bomxray.javascript.agent.summer;

import com.google.protobuf.MessageOrBuilder;

/**
 * Neither field has presence, so an unset location reads as line 0, column 0.
 */
public interface LocationOrBuilder extends
    // @@protoc_insertion_point(interface_extends:bomxray.agent.summer.Location)
    MessageOrBuilder {

  /**
   * <code>int32 line = 1;</code>
   * @return The line.
   */
  int getLine();

  /**
   * <code>int32 column = 2;</code>
   * @return The column.
   */
  int getColumn();
}
