/*
 * XStream converter for Properties. It writes one child node per entry and reads such nodes back
 * into a new Properties that has no defaults.
 */
package com.telralix.insight.scan.model.io;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Properties;
import java.util.TreeMap;

/**
 * Writes the properties' own entries as {@code <property name="" value=""/>}, sorted by name; the
 * defaults a {@link Properties} may fall back on are left out.
 */
public class IgnoreDefaultsPropertiesConverter
    implements Converter
{
  @Override
  public boolean canConvert(final Class type) {
    return type == Properties.class;
  }

  @Override
  public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
    // The TreeMap copy takes only the Properties' own entries and sorts them by key, so the output
    // does not depend on hash order; keys that cannot be compared with each other throw
    // ClassCastException.
    new TreeMap<>((Properties) source).forEach((name, value) -> {
      writer.startNode("property");
      writer.addAttribute("name", name.toString());
      writer.addAttribute("value", value.toString());
      writer.endNode();
    });
  }

  @Override
  public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    final Properties properties = new Properties();
    // Every child is read as a property whatever its node name. A missing name or value attribute
    // gives null, which Properties rejects with NullPointerException.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      properties.setProperty(reader.getAttribute("name"), reader.getAttribute("value"));
      reader.moveUp();
    }
    return properties;
  }
}
