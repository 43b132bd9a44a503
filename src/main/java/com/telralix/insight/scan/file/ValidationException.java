/*
 * Carries a validation error plus an optional line, column and element path, and formats them into
 * one message. Constructors take the location from a SAX or Jackson parse error or from explicit
 * values, or leave it empty for any other throwable; getMessage joins whichever parts are present.
 */
package com.telralix.insight.scan.file;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;

import java.util.StringJoiner;

import org.xml.sax.SAXParseException;

public class ValidationException extends RuntimeException {
  private final Integer line;
  private final Integer column;
  private final String path;

  /**
   * A generic cause has no location, so all three location fields stay null and getMessage shows
   * only the error text.
   */
  public ValidationException(final Throwable t) {
    super(t.getMessage(), t);

    line = null;
    column = null;
    this.path = null;
  }

  public ValidationException(final SAXParseException e) {
    super(e.getMessage(), e);

    line = e.getLineNumber();
    column = e.getColumnNumber();
    path = null;
  }

  public ValidationException(final JsonParseException e) {
    super(e.getOriginalMessage(), e);

    final JsonLocation jsonLocation = e.getLocation();
    // The location may be absent; then line and column stay null and are left out of the message.
    if (jsonLocation == null) {
      line = null;
      column = null;
    }
    else {
      line = jsonLocation.getLineNr();
      column = jsonLocation.getColumnNr();
    }
    this.path = null;
  }

  public ValidationException(final Integer line, final Integer column, final String path, final String message,
                             final Throwable cause) {
    super(message, cause);

    this.line = line;
    this.column = column;
    this.path = path;
  }

  public Integer getLine() {
    return line;
  }

  public Integer getColumn() {
    return column;
  }

  public String getPath() {
    return path;
  }

  /**
   * getMessage is overridden, so this is the way to reach the raw text passed to the constructor.
   */
  public String getOriginalMessage() {
    return (super.getMessage());
  }

  @Override
  public String getMessage() {
    final var stringJoiner = new StringJoiner(", ");

    if (line != null) {
      stringJoiner.add("Line: " + line);
    }

    if (column != null) {
      stringJoiner.add("Column: " + column);
    }

    if (path != null) {
      stringJoiner.add("Path: " + path);
    }

    final String error = getOriginalMessage();

    if (error != null) {
      stringJoiner.add("Error: " + error);
    }

    return stringJoiner.toString();
  }
}
