/*
 * Parses an XML stream with a schema-validating SAX parser and gathers every warning, error and
 * fatal error into a list instead of stopping at the first one. An XPathTrackingHandler follows
 * the current element, so each reported error can be tagged with its line, column and path.
 */
package com.telralix.insight.scan.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XmlValidator {

  public List<RuntimeException> validate(final InputStream inputStream,
                                         final Schema schema) throws IOException {
    final List<RuntimeException> exceptions = new ArrayList<>();

    try {
      final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
      saxParserFactory.setNamespaceAware(true);
      // Attaching the schema makes the parser validate while it reads and report failures to the
      // error handler.
      saxParserFactory.setSchema(schema);

      final SAXParser saxParser = saxParserFactory.newSAXParser();

      // To disable XXE (XML external entity injection)
      saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

      final XMLReader xmlReader = getXmlReader(saxParser, exceptions);

      xmlReader.parse(new InputSource(inputStream));
    }
    catch (final SAXException e) {
      // A parse that aborts adds one more entry built from the exception's message, with no line,
      // column or path.
      exceptions.add(new RuntimeException(e.getMessage(), e));
    }
    catch (final ParserConfigurationException e) {
      // Parser setup failures are not document problems, so they propagate instead of being
      // collected.
      throw new RuntimeException(e);
    }

    return exceptions;
  }

  private XMLReader getXmlReader(final SAXParser saxParser, final List<RuntimeException> exceptions)
      throws SAXException {
    final XMLReader xmlReader = saxParser.getXMLReader();

    final var xPathTrackingHandler = new XPathTrackingHandler(saxParser.getXMLReader());
    xmlReader.setContentHandler(xPathTrackingHandler);

    // All three severities are recorded the same way, so parsing carries on after recoverable
    // errors and the caller sees every one of them.
    xmlReader.setErrorHandler(new ErrorHandler() {
      @Override
      public void warning(final SAXParseException e) {
        exceptions.add(getValidationException(e, xmlReader));
      }

      @Override
      public void fatalError(final SAXParseException e) {
        exceptions.add(getValidationException(e, xmlReader));
      }

      @Override
      public void error(final SAXParseException e) {
        exceptions.add(getValidationException(e, xmlReader));
      }
    });
    return xmlReader;
  }

  /**
   * The path comes from whichever handler is current when the error fires, which is the innermost
   * open element.
   */
  private ValidationException getValidationException(final SAXParseException e,
                                                     final XMLReader xmlReader) {
    return new ValidationException(
        e.getLineNumber(),
        e.getColumnNumber(),
        ((XPathTrackingHandler) xmlReader.getContentHandler()).getXPath(),
        e.getMessage(),
        e);
  }
}
