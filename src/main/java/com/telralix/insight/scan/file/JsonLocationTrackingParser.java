/*
 * Parses CycloneDX JSON into Bom objects and validates BOM JSON against the CycloneDX schema,
 * using the ObjectMapper owned by its JsonValidator. Each parse overload calls readValue for Bom
 * and wraps failures in ParseException; the byte-array overload also wraps runtime exceptions.
 * Each validate overload reduces its input to a String, reads that into a JsonNode through the
 * location-tracking mapper, and passes the tree with the schema for the requested version to the
 * validator. Overloads without a version use VERSION_LATEST. isValid is true when validation
 * returns an empty list.
 */
package com.telralix.insight.scan.file;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.cyclonedx.CycloneDxSchema;
import org.cyclonedx.Version;
import org.cyclonedx.exception.ParseException;
import org.cyclonedx.model.Bom;
import org.cyclonedx.parsers.Parser;

/**
 * Parses CycloneDx Json strings into {@link Bom} and provides utilities to validate the same as well.
 */
public class JsonLocationTrackingParser extends CycloneDxSchema implements Parser
{

  private final JsonValidator jsonValidator = new JsonValidator();

  /**
   * Trees are read with the validator's own mapper so that its node factory records the locations
   * the validator looks up when reporting errors.
   */
  private final ObjectMapper objectMapper = jsonValidator.getObjectMapper();

  public Bom parse(final File file) throws ParseException
  {
    try {
      return objectMapper.readValue(file, Bom.class);
    } catch (IOException e) {
      throw new ParseException("Unable to parse BOM from File", e);
    }
  }

  @Override
  public Bom parse(final byte[] bomBytes) throws ParseException
  {
    try {
      return objectMapper.readValue(bomBytes, Bom.class);
    } catch (RuntimeException | IOException e) {
      // Runtime exceptions from readValue become ParseException here; the other parse overloads
      // let them propagate.
      throw new ParseException("Unable to parse BOM from byte array", e);
    }
  }

  public Bom parse(final InputStream inputStream) throws ParseException
  {
    try {
      return objectMapper.readValue(inputStream, Bom.class);
    } catch (IOException e) {
      throw new ParseException("Unable to parse BOM from InputStream", e);
    }
  }

  public Bom parse(final Reader reader) throws ParseException
  {
    try {
      return objectMapper.readValue(reader, Bom.class);
    } catch (IOException e) {
      throw new ParseException("Unable to parse BOM from Reader", e);
    }
  }

  public List<ParseException> validate(final File file) throws IOException
  {
    return validate(file, VERSION_LATEST);
  }

  public List<ParseException> validate(final File file, final Version schemaVersion) throws IOException
  {
    return validate(org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8), schemaVersion);
  }

  public List<ParseException> validate(final byte[] bomBytes) throws IOException
  {
    return validate(bomBytes, VERSION_LATEST);
  }

  @Override
  public List<ParseException> validate(final byte[] bomBytes, final Version schemaVersion) throws IOException
  {
    // Decodes with the platform default charset, while the File and InputStream paths decode as
    // UTF-8.
    return validate(new String(bomBytes), schemaVersion);
  }

  public List<ParseException> validate(final Reader reader) throws IOException
  {
    return validate(reader, VERSION_LATEST);
  }

  public List<ParseException> validate(final Reader reader, final Version schemaVersion) throws IOException
  {
    return validate(IOUtils.toString(reader), schemaVersion);
  }

  public List<ParseException> validate(final InputStream inputStream) throws IOException
  {
    return validate(inputStream, VERSION_LATEST);
  }

  public List<ParseException> validate(final InputStream inputStream, final Version schemaVersion) throws IOException
  {
    return validate(IOUtils.toString(inputStream, StandardCharsets.UTF_8), schemaVersion);
  }

  public List<ParseException> validate(final String bomString, final Version schemaVersion) throws IOException
  {
    // Malformed JSON makes readTree throw an IOException, which propagates to the caller instead
    // of being returned in the list.
    return validate(objectMapper.readTree(bomString), schemaVersion);
  }

  public List<ParseException> validate(final JsonNode bomJson, final Version schemaVersion) throws IOException
  {
    // The schema is loaded with a separate plain ObjectMapper, so schema nodes are not
    // location-tracked. Each ParseException keeps the ValidationException as its cause and reuses
    // its message.
    return jsonValidator.validate(bomJson, getJsonSchema(schemaVersion, new ObjectMapper()))
      .stream()
      .map(e -> new ParseException(e.getMessage(), e))
      .collect(Collectors.toList());
  }

  /**
   * True only when schema validation reports no errors. Unreadable input throws instead of
   * returning false.
   */
  public boolean isValid(final File file) throws IOException
  {
    return validate(file).isEmpty();
  }

  public boolean isValid(final File file, final Version schemaVersion) throws IOException
  {
    return validate(file, schemaVersion).isEmpty();
  }

  public boolean isValid(final byte[] bomBytes) throws IOException
  {
    return validate(bomBytes).isEmpty();
  }

  public boolean isValid(final byte[] bomBytes, final Version schemaVersion) throws IOException
  {
    return validate(bomBytes, schemaVersion).isEmpty();
  }

  public boolean isValid(final Reader reader) throws IOException
  {
    return validate(reader).isEmpty();
  }

  public boolean isValid(final Reader reader, final Version schemaVersion) throws IOException
  {
    return validate(reader, schemaVersion).isEmpty();
  }

  public boolean isValid(final InputStream inputStream) throws IOException
  {
    return validate(inputStream).isEmpty();
  }

  public boolean isValid(final InputStream inputStream, final Version schemaVersion) throws IOException
  {
    return validate(inputStream, schemaVersion).isEmpty();
  }
}
