/*
 * Stand-in for the Jackson module of the PackageUrl library that the code imports:
 * a PackageUrl is written as its string form and read back from it.
 */
package org.sonatype.goodies.packageurl.jackson;

import java.io.IOException;

import org.sonatype.goodies.packageurl.PackageUrl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

public class PackageUrlModule
    extends SimpleModule
{
  public PackageUrlModule() {
    addSerializer(PackageUrl.class, new StdSerializer<PackageUrl>(PackageUrl.class)
    {
      @Override
      public void serialize(final PackageUrl value, final JsonGenerator generator, final SerializerProvider provider)
          throws IOException
      {
        generator.writeString(value.toString());
      }
    });
    addDeserializer(PackageUrl.class, new StdDeserializer<PackageUrl>(PackageUrl.class)
    {
      @Override
      public PackageUrl deserialize(final JsonParser parser, final DeserializationContext context) throws IOException {
        return PackageUrl.parse(parser.getValueAsString());
      }
    });
  }
}
