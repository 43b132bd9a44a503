/*
 * Builds the XStream instance that maps the scan model to and from XML. Output goes through a
 * pretty-printing writer that strips NUL characters, reading is limited to the listed model type
 * hierarchies, classes get short element aliases, and scalar fields such as paths, sizes and
 * hashes are written as attributes rather than child elements. Each call returns a new, fully
 * configured instance.
 */
package com.telralix.insight.scan.model.io;

import com.telralix.insight.scan.model.ArtifactId;
import com.telralix.insight.scan.model.Dependency;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ProjectScanItem;
import com.telralix.insight.scan.model.Repository;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.ScanMetadata;
import com.telralix.insight.scan.model.ScanSummary;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.security.NoTypePermission;

import java.io.Writer;
import java.lang.reflect.Field;

public class XStreamFactory
{

  public static XStream newInstance() {
    XStream xstream = new XStream(new PureJavaReflectionProvider(), new Xpp3Driver()
    {
      @Override
      public HierarchicalStreamWriter createWriter(final Writer out) {
        // Every writer this driver creates filters text and attribute values before writing them,
        // because U+0000 is not allowed anywhere in an XML 1.0 document and would make the output
        // unreadable by a parser.
        return new PrettyPrintWriter(out, getNameCoder()) {
          @Override
          protected void writeAttributeValue(final QuickWriter writer, final String text) {
            super.writeAttributeValue(writer, removeNullCharacter(text));
          }
          
          @Override
          protected void writeText(final QuickWriter writer, final String text) {
            super.writeText(writer, removeNullCharacter(text));
          }
          
          private String removeNullCharacter(final String s) {
            return s.replace("\0", "");
          }
        };
      }
    });
    
    // NONE clears every permission first, so only the type hierarchies allowed below can be read
    // back; the allow calls must come after this line or they would be cleared too.
    xstream.addPermission(NoTypePermission.NONE);
    xstream.allowTypeHierarchy(ScanItem.class);
    xstream.allowTypeHierarchy(Scan.class);
    xstream.allowTypeHierarchy(ScanSummary.class);
    xstream.allowTypeHierarchy(ScanConfiguration.class);
    xstream.allowTypeHierarchy(Dependency.class);
    xstream.allowTypeHierarchy(ArtifactId.class);
    xstream.allowTypeHierarchy(Repository.class);
    xstream.allowTypeHierarchy(ScanMetadata.class);
    
    // Resolving classes through this class's loader keeps model lookup independent of the thread
    // context class loader.
    xstream.setClassLoader(XStreamFactory.class.getClassLoader());
    xstream.alias("scan", Scan.class);
    xstream.alias("summary", ScanSummary.class);
    xstream.alias("configuration", ScanConfiguration.class);
    xstream.alias("item", ScanItem.class);
    xstream.alias("dir", DirectoryScanItem.class);
    xstream.alias("project", ProjectScanItem.class);
    xstream.alias("dep", Dependency.class);
    xstream.alias("id", ArtifactId.class);
    xstream.alias("repository", Repository.class);
    xstream.alias("metadata", ScanMetadata.class);
    
    // Implicit collections write list elements directly under the owning element with no wrapping
    // list element; IP addresses appear as repeated ipAddress string elements.
    xstream.addImplicitCollection(Scan.class, "items");
    xstream.addImplicitCollection(DirectoryScanItem.class, "items");
    xstream.addImplicitCollection(Dependency.class, "dependencies");
    xstream.addImplicitCollection(ScanSummary.class, "ipAddresses", "ipAddress", String.class);
    
    final HashArrayConverter hashArrayConverter = new HashArrayConverter();
    
    xstream.useAttributeFor(Scan.class, "version");
    
    xstream.useAttributeFor(ScanItem.class, "path");
    xstream.useAttributeFor(ScanItem.class, "noPathReason");
    xstream.useAttributeFor(ScanItem.class, "proprietary");
    xstream.useAttributeFor(ScanItem.class, "size");
    xstream.useAttributeFor(ScanItem.class, "lastModified");
    xstream.useAttributeFor(ScanItem.class, "contentType");
    // Every field ScanItem itself declares whose name starts with "sha1" becomes an attribute, so
    // new hash fields are picked up without edits here, while inherited fields are not seen by
    // getDeclaredFields. Array fields need HashArrayConverter because an attribute holds a single
    // string value; one converter instance serves all of them.
    for (final Field field : ScanItem.class.getDeclaredFields()) {
      if (field.getName().startsWith("sha1")) {
        xstream.useAttributeFor(ScanItem.class, field.getName());
        if (field.getType().isArray()) {
          xstream.registerLocalConverter(ScanItem.class, field.getName(), hashArrayConverter);
        }
      }
    }
    xstream.useAttributeFor(ScanItem.class, "sha512");
    xstream.useAttributeFor(ScanItem.class, "sha256");
    xstream.useAttributeFor(ScanItem.class, "nameSha1");
    xstream.useAttributeFor(ScanItem.class, "lastAccess");
    xstream.useAttributeFor(ScanItem.class, "kind");
    xstream.useAttributeFor(ScanItem.class, "id");
    xstream.useAttributeFor(ScanItem.class, "hasError");
    xstream.useAttributeFor(ScanItem.class, "dependency");
    xstream.useAttributeFor(ScanItem.class, "aiModel");
    xstream.useAttributeFor(ScanItem.class, "dailyDownloadCounts");
    xstream.useAttributeFor(ScanItem.class, "monthlyDownloadCounts");
    
    xstream.useAttributeFor(Repository.class, "manager");
    xstream.useAttributeFor(Repository.class, "id");
    xstream.useAttributeFor(Repository.class, "name");
    xstream.useAttributeFor(Repository.class, "format");
    xstream.useAttributeFor(Repository.class, "proxyUrl");
    
    xstream.useAttributeFor(ArtifactId.class, "kind");
    xstream.useAttributeFor(ArtifactId.class, "id");
    
    xstream.useAttributeFor(Dependency.class, "id");
    xstream.useAttributeFor(Dependency.class, "direct");
    
    xstream.useAttributeFor(ScanMetadata.class, "commitHash");
    xstream.useAttributeFor(ScanMetadata.class, "branchName");
    
    xstream.registerConverter(new IgnoreDefaultsPropertiesConverter());
    
    return xstream;
  }
  
}
