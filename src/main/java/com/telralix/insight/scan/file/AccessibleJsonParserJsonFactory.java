/*
 * Jackson factory that remembers the most recent parser it built. Each parser-creating hook of
 * JsonFactory is overridden to pass the new parser through keep, which stores it in one shared
 * field. getParser therefore returns whichever parser was made last, from any kind of input. A
 * caller must fetch the parser after creating it and before the factory makes another, because
 * each new creation replaces the field.
 */
package com.telralix.insight.scan.file;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.io.IOContext;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A {@link JsonFactory} that keeps the last parser it created, so that the nodes built while that
 * parser reads can ask it for their location.
 *
 * NOTE: This class is not thread safe!
 */
public class AccessibleJsonParserJsonFactory extends JsonFactory
{
  /**
   * Null until the first parser is created, then overwritten by each later one.
   */
  private JsonParser parser;

  public JsonParser getParser() {
    return parser;
  }

  /**
   * Stores the parser and returns it, so each override stays a single expression.
   */
  private JsonParser keep(final JsonParser parser) {
    this.parser = parser;
    return parser;
  }

  /**
   * Stream, reader, char array, byte array and DataInput sources are all covered, so every public
   * createParser path ends up stored.
   */
  @Override
  protected JsonParser _createParser(final InputStream in, final IOContext ctxt) throws IOException {
    return keep(super._createParser(in, ctxt));
  }

  @Override
  protected JsonParser _createParser(final Reader r, final IOContext ctxt) throws IOException {
    return keep(super._createParser(r, ctxt));
  }

  @Override
  protected JsonParser _createParser(final char[] data, final int offset, final int len, final IOContext ctxt,
                                     final boolean recyclable) throws IOException
  {
    return keep(super._createParser(data, offset, len, ctxt, recyclable));
  }

  @Override
  protected JsonParser _createParser(final byte[] data, final int offset, final int len, final IOContext ctxt)
      throws IOException
  {
    return keep(super._createParser(data, offset, len, ctxt));
  }

  @Override
  protected JsonParser _createParser(final DataInput input, final IOContext ctxt) throws IOException {
    return keep(super._createParser(input, ctxt));
  }
}
