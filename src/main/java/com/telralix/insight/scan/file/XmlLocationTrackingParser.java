/*
 * Validates a CycloneDX XML document against the schema for a given version and returns every
 * problem found. Each problem is wrapped as a ParseException whose message carries line, column
 * and element path where they are known.
 */
package com.telralix.insight.scan.file;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.cyclonedx.Version;
import org.cyclonedx.exception.ParseException;
import org.cyclonedx.parsers.XmlParser;
import org.xml.sax.SAXException;

public class XmlLocationTrackingParser extends XmlParser {
  public List<ParseException> validate(final Source source, final Version schemaVersion) throws IOException {
    final var xmlValidator = new XmlValidator();

    try {
      // Only stream sources are accepted; any other Source type fails this cast.
      final StreamSource streamSource = (StreamSource) source;
      final List<RuntimeException> exceptions = xmlValidator.validate(streamSource.getInputStream(), getXmlSchema(schemaVersion));

      return exceptions.stream()
          .map(exception -> new ParseException(exception.getMessage(), exception))
          .collect(Collectors.toList());
    }
    catch (final SAXException e) {
      // Reached when the inherited schema lookup fails; this is thrown rather than returned as a
      // validation problem.
      throw new RuntimeException(e);
    }
  }
}
