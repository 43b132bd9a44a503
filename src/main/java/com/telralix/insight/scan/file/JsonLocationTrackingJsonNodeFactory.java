package com.telralix.insight.scan.file;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.NumericNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.databind.node.ValueNode;
import com.fasterxml.jackson.databind.util.RawValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.IdentityHashMap;

/**
 * Extension of a default {@link JsonNodeFactory} that keeps track of a JSON location for every new node
 * by calling {@link JsonParser#currentLocation()} on the provided instance of an {@link JsonParser}.
 * New node instances keep being added keyed by
 * a reference on a {@link JsonNode} that can then be accessed in {@link #getJsonLocation(JsonNode)}.
 *
 * This flow is tightly coupled with the Jackson JSON mapper behaviour in a sense that within reading a JSON
 * there always be an associated parser that is being called many times to create and assign new nodes.
 *
 * NOTE: This class is not thread safe!
 */
public class JsonLocationTrackingJsonNodeFactory extends JsonNodeFactory
{
  private final JsonNodeFactory jsonNodeFactory;

  private final AccessibleJsonParserJsonFactory accessibleJsonParserJsonFactory;

  /**
   * Identity map because JsonNode equality is structural: two equal text nodes at different
   * positions must keep separate locations.
   */
  private final IdentityHashMap<JsonNode, JsonLocation> jsonLocationByJsonNode;

  public JsonLocationTrackingJsonNodeFactory(
      final JsonNodeFactory jsonNodeFactory,
      final AccessibleJsonParserJsonFactory accessibleJsonParserJsonFactory)
  {
    this.jsonNodeFactory = jsonNodeFactory;
    this.accessibleJsonParserJsonFactory = accessibleJsonParserJsonFactory;
    jsonLocationByJsonNode = new IdentityHashMap<>();
  }


  public JsonLocation getJsonLocation(final JsonNode jsonNode) {
    return jsonLocationByJsonNode.get(jsonNode);
  }


  private <T extends JsonNode> T addJsonLocation(final T jsonNode) {
    // Records the parser's position at the moment the node is built, so the factory must only be
    // used while the shared parser is actively reading; outside a read the location refers to
    // whatever parser was created last.
    final JsonLocation jsonLocation = accessibleJsonParserJsonFactory.getParser().currentLocation();
    jsonLocationByJsonNode.put(jsonNode, jsonLocation);
    return jsonNode;
  }


  @Override
  public BooleanNode booleanNode(final boolean v) {
    // The delegate shares one node for each of true, false, null, small ints and the empty string;
    // the identity map needs a node of its own at each position, so those are created here.
    return addJsonLocation(new BooleanNode(v) { });
  }


  @Override
  public NullNode nullNode() {
    return addJsonLocation(new NullNode() { });
  }


  @Override
  public NumericNode numberNode(final byte v) {
    return addJsonLocation(jsonNodeFactory.numberNode(v));
  }


  @Override
  public ValueNode numberNode(final Byte value) {
    return addJsonLocation(jsonNodeFactory.numberNode(value));
  }


  @Override
  public NumericNode numberNode(final short v) {
    return addJsonLocation(jsonNodeFactory.numberNode(v));
  }


  @Override
  public ValueNode numberNode(final Short value) {
    return addJsonLocation(jsonNodeFactory.numberNode(value));
  }


  @Override
  public NumericNode numberNode(final int v) {
    return addJsonLocation(new IntNode(v));
  }


  @Override
  public ValueNode numberNode(final Integer value) {
    return addJsonLocation(jsonNodeFactory.numberNode(value));
  }


  @Override
  public NumericNode numberNode(final long v) {
    return addJsonLocation(jsonNodeFactory.numberNode(v));
  }


  @Override
  public ValueNode numberNode(final Long value) {
    return addJsonLocation(jsonNodeFactory.numberNode(value));
  }


  @Override
  public ValueNode numberNode(final BigInteger v) {
    return addJsonLocation(jsonNodeFactory.numberNode(v));
  }


  @Override
  public NumericNode numberNode(final float v) {
    return addJsonLocation(jsonNodeFactory.numberNode(v));
  }


  @Override
  public ValueNode numberNode(final Float value) {
    return addJsonLocation(jsonNodeFactory.numberNode(value));
  }


  @Override
  public NumericNode numberNode(final double v) {
    return addJsonLocation(jsonNodeFactory.numberNode(v));
  }


  @Override
  public ValueNode numberNode(final Double value) {
    return addJsonLocation(jsonNodeFactory.numberNode(value));
  }


  @Override
  public ValueNode numberNode(final BigDecimal v) {
    return addJsonLocation(jsonNodeFactory.numberNode(v));
  }


  @Override
  public TextNode textNode(final String text) {
    return addJsonLocation(new TextNode(text));
  }


  @Override
  public BinaryNode binaryNode(final byte[] data) {
    return addJsonLocation(jsonNodeFactory.binaryNode(data));
  }


  @Override
  public BinaryNode binaryNode(final byte[] data, final int offset, final int length) {
    return addJsonLocation(jsonNodeFactory.binaryNode(data, offset, length));
  }


  @Override
  public ValueNode pojoNode(final Object pojo) {
    return addJsonLocation(jsonNodeFactory.pojoNode(pojo));
  }


  @Override
  public ValueNode rawValueNode(final RawValue value) {
    return addJsonLocation(jsonNodeFactory.rawValueNode(value));
  }


  @Override
  public ArrayNode arrayNode() {
    return addJsonLocation(jsonNodeFactory.arrayNode());
  }


  /**
   * Every node-creating override must go through addJsonLocation, or nodes of that kind will have
   * no location and validation errors for them will report null line and column.
   */
  @Override
  public ArrayNode arrayNode(final int capacity) {
    return addJsonLocation(jsonNodeFactory.arrayNode(capacity));
  }


  @Override
  public ObjectNode objectNode() {
    // The map is never cleared, so it grows with every document read through the same factory and
    // holds references to all created nodes.
    return addJsonLocation(jsonNodeFactory.objectNode());
  }
}
