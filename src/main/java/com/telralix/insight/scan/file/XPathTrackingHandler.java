/*
 * Tracks the positional path of the element being parsed by swapping SAX content handlers. Each
 * start tag installs a child handler that holds the extended path, and the matching end tag
 * restores the parent. The reader's current handler therefore always names the innermost open
 * element.
 */
package com.telralix.insight.scan.file;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XPathTrackingHandler extends DefaultHandler {
  private final XMLReader xmlReader;
  /**
   * Counts the children this handler has seen for each qualified name, so sibling indexes restart
   * under each parent.
   */
  private final Map<String, Integer> countByElementName = new HashMap<>();
  private XPathTrackingHandler parent;
  private String xPath = "/";

  public XPathTrackingHandler(final XMLReader xmlReader) {
    this.xmlReader = xmlReader;
  }

  private XPathTrackingHandler(final XMLReader xmlReader, final XPathTrackingHandler parent, final String xPath) {
    this(xmlReader);

    this.parent = parent;
    this.xPath = xPath;
  }

  @Override
  public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {

    var count = countByElementName.get(qName);

    if (count == null) {
      count = 1;
    }
    else {
      count++;
    }

    countByElementName.put(qName, count);

    // Example: a handler with path P that sees its second item child builds P/item[2].
    final String childXPath = xPath + "/" + qName + "[" + count + "]";
    final var child = new XPathTrackingHandler(xmlReader, this, childXPath);

    xmlReader.setContentHandler(child);
  }

  @Override
  public void endElement(final String uri, final String localName, final String qName) {
    // This runs on the child installed for this element, because that handler was current when the
    // end tag arrived.
    xmlReader.setContentHandler(parent);
  }

  public String getXPath() {
    return xPath;
  }
}
