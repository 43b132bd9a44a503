/*
 * Parses a file with the default JAXP document builder, checks the name of the root element and
 * copies its formatVersion into a new Module.
 */
package com.telralix.insight.scan.module.model.io;

import com.telralix.insight.scan.module.model.Module;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads module index files: XML whose root element is {@code <module formatVersion="...">}.
 */
public class ModuleIoManager
{
  private final Logger log;

  public ModuleIoManager() {
    this(LoggerFactory.getLogger(ModuleIoManager.class));
  }

  public ModuleIoManager(final Logger log) {
    this.log = log;
  }

  public Module readModule(final File file) throws IOException {
    log.debug("Reading module index {}", file);
    Element root;
    try {
      // The default factory is not namespace aware, so the tag compared below is the qualified
      // name exactly as written.
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }
    catch (ParserConfigurationException | SAXException e) {
      // Both parser setup errors and parse errors become IOException, so callers handle a single
      // exception type.
      throw new IOException("Could not read module index " + file, e);
    }
    if (!"module".equals(root.getTagName())) {
      throw new IOException("Not a module index: " + file);
    }
    Module module = new Module();
    // An absent attribute gives an empty string, which then replaces the default version.
    module.setFormatVersion(root.getAttribute("formatVersion"));
    return module;
  }
}
