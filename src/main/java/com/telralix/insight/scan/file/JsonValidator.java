/*
 * Validates JSON trees against a networknt JsonSchema and reports each violation as a
 * ValidationException carrying line, column, instance path and message. Its one ObjectMapper is
 * built over an AccessibleJsonParserJsonFactory, and its deserialization config uses a
 * JsonLocationTrackingJsonNodeFactory, so each tree it reads records where its nodes came from.
 * Line and column can be filled in only for nodes read through this mapper; for any other node
 * they stay null.
 */
package com.telralix.insight.scan.file;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.networknt.schema.JsonSchema;
import com.networknt.schema.ValidationMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The {@link JsonValidator} that validates a Json based on a provided {@link JsonSchema} with the additional feature
 * of using a {@link ObjectMapper} to track JSON locations within validated elements.
 *
 */
public class JsonValidator
{
  private final ObjectMapper objectMapper = createJsonLocationTrackingObjectMapper();


  public ObjectMapper getObjectMapper() {
    return objectMapper;
  }


  /**
   * The parser factory is created first, because the tracking node factory reads the current
   * parser through it. The mapper's default node factory is taken as the delegate before the
   * config is replaced with the tracking factory.
   */
  private static ObjectMapper createJsonLocationTrackingObjectMapper() {
    final AccessibleJsonParserJsonFactory accessibleJsonParserJsonFactory = new AccessibleJsonParserJsonFactory();
    final ObjectMapper objectMapper = new ObjectMapper(accessibleJsonParserJsonFactory);
    final JsonLocationTrackingJsonNodeFactory jsonLocationTrackingJsonNodeFactory = new JsonLocationTrackingJsonNodeFactory(
            objectMapper.getDeserializationConfig().getNodeFactory(), accessibleJsonParserJsonFactory);
    objectMapper.setConfig(objectMapper.getDeserializationConfig().with(jsonLocationTrackingJsonNodeFactory));
    return objectMapper;
  }


  public List<ValidationException> validate(final InputStream inputStream, final JsonSchema schema)
      throws IOException
  {
    // Reading through this mapper is what records node locations for later error reports.
    return validate(objectMapper.readTree(inputStream), schema);
  }


  public List<ValidationException> validate(final JsonNode jsonNode, final JsonSchema schema) {
    // Each ValidationMessage in the returned set becomes one exception; an empty set gives an
    // empty list.
    final Set<ValidationMessage> validationMessages = schema.validate(jsonNode);
    final List<ValidationException> validationExceptions = new ArrayList<>();
    for (ValidationMessage validationMessage : validationMessages) {
      validationExceptions.add(getValidationException(validationMessage));
    }
    return validationExceptions;
  }


  private ValidationException getValidationException(final ValidationMessage validationMessage) {
    Integer line = null;
    Integer column = null;
    // The cast holds because the mapper's config was given the tracking factory at construction.
    // Lookup is by node identity.
    final JsonLocation jsonLocation =
        ((JsonLocationTrackingJsonNodeFactory) objectMapper.getNodeFactory())
            .getJsonLocation(validationMessage.getInstanceNode());
    if (jsonLocation != null) {
      line = jsonLocation.getLineNr();
      column = jsonLocation.getColumnNr();
    }
    // The path is null when the message has no instance location.
    final String path = Objects.toString(validationMessage.getInstanceLocation(), null);
    final String message = validationMessage.getError();
    return new ValidationException(line, column, path, message, null);
  }

}
