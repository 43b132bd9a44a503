/*
 * Checks that the JSON and XML location-tracking parsers validate CycloneDX 1.5 BOMs and report
 * each schema error with its line, column and path. Each test fills a BOM template with a valid or
 * an invalid second component, runs validate and compares the sorted locations of the returned
 * errors.
 */
package com.telralix.insight.scan.file;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.transform.stream.StreamSource;

import org.cyclonedx.Version;
import org.cyclonedx.exception.ParseException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BomValidationTest
{
  private static final String JSON = "{\n"
      + "  \"bomFormat\": \"CycloneDX\",\n"
      + "  \"specVersion\": \"1.5\",\n"
      + "  \"version\": 1,\n"
      + "  \"components\": [\n"
      + "    {\"type\": \"library\", \"name\": \"a\", \"version\": \"1.0\"},\n"
      + "    {\"type\": \"%s\", \"name\": \"b\", \"version\": %s}\n"
      + "  ]\n"
      + "}\n";

  /**
   * The first placeholder is the second component's type attribute, and the second is inserted as
   * its child elements, so an unexpected element can be injected there.
   */
  private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<bom xmlns=\"http://cyclonedx.org/schema/bom/1.5\" version=\"1\">\n"
      + "  <components>\n"
      + "    <component type=\"library\"><name>a</name><version>1.0</version></component>\n"
      + "    <component type=\"%s\"><name>b</name>%s</component>\n"
      + "  </components>\n"
      + "</bom>\n";

  /** line:column path of each error. */
  private static List<String> locations(final List<ParseException> errors) {
    // Each ParseException is cast to a ValidationException cause, and the cast fails if the cause
    // is anything else; sorting keeps the comparison independent of the order in which errors are
    // reported.
    return errors.stream().map(e -> (ValidationException) e.getCause())
        .map(e -> e.getLine() + ":" + e.getColumn() + " " + e.getPath()).sorted().collect(Collectors.toList());
  }

  @Test
  void validatesJsonBomsWithTheLocationOfEachError() throws Exception {
    JsonLocationTrackingParser parser = new JsonLocationTrackingParser();
    // A library type with the string version "2.0" is the valid form, so no errors come back.
    assertTrue(parser.validate(String.format(JSON, "library", "\"2.0\""), Version.VERSION_15).isEmpty());

    List<ParseException> errors = parser.validate(String.format(JSON, "gadget", "2"), Version.VERSION_15);
    assertEquals(List.of("7:22 $.components[1].type", "7:49 $.components[1].version"), locations(errors));
    // The message text carries the line and column as a prefix, ahead of the error itself.
    assertTrue(errors.get(0).getMessage().startsWith("Line: 7, Column: "));
  }

  @Test
  void placesRepeatedLiteralsAtTheirOwnLocations() throws Exception {
    String component = "    {\"type\": \"\", \"name\": true, \"version\": 2, \"group\": null}";
    String json = "{\n  \"bomFormat\": \"CycloneDX\",\n  \"specVersion\": \"1.5\",\n  \"version\": 1,\n"
        + "  \"components\": [\n" + component + ",\n" + component + "\n  ]\n}\n";
    // the same "", true, 2 and null on lines 6 and 7, each error on its own line
    assertEquals(List.of("5:18 $.components", "6:16 $.components[0].type", "6:30 $.components[0].name",
        "6:44 $.components[0].version", "6:59 $.components[0].group", "7:16 $.components[1].type",
        "7:30 $.components[1].name", "7:44 $.components[1].version", "7:59 $.components[1].group"),
        locations(new JsonLocationTrackingParser().validate(json, Version.VERSION_15)));
  }

  @Test
  void validatesXmlBomsWithTheLocationOfEachError() throws Exception {
    // The XML errors come back through the same ParseException and ValidationException shape, so
    // the same locations helper applies.
    XmlLocationTrackingParser parser = new XmlLocationTrackingParser();
    assertTrue(parser.validate(source(String.format(XML, "library", "<version>2.0</version>")), Version.VERSION_15)
        .isEmpty());

    List<ParseException> errors =
        parser.validate(source(String.format(XML, "gadget", "<gadget/>")), Version.VERSION_15);
    // An error is placed at the end of the start tag it is found in, with the path of the enclosing element
    assertEquals(List.of("5:30 //bom[1]/components[1]", "5:30 //bom[1]/components[1]",
        "5:53 //bom[1]/components[1]/component[2]"), locations(errors));
  }

  /**
   * The text is encoded as UTF-8 to match the encoding declared in the XML prolog.
   */
  private static StreamSource source(final String xml) {
    return new StreamSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }
}
