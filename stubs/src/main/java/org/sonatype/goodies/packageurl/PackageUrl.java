/*
 * Stand-in for the PackageUrl library that the code imports: only the members the
 * code calls, handing the parsing, validation and formatting on to packageurl-java.
 */
package org.sonatype.goodies.packageurl;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import com.github.packageurl.MalformedPackageURLException;
import com.github.packageurl.PackageURL;
import com.github.packageurl.PackageURLBuilder;

/**
 * Package URL ({@code pkg:type/namespace/name@version?qualifiers#subpath}).
 */
public final class PackageUrl
    implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final PackageURL delegate;

  private PackageUrl(final PackageURL delegate) {
    this.delegate = delegate;
  }

  public static PackageUrl parse(final String value) {
    try {
      return new PackageUrl(new PackageURL(value));
    }
    catch (MalformedPackageURLException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getType() {
    return delegate.getType();
  }

  /**
   * The namespace segments, or {@code null} when there is no namespace.
   */
  public List<String> getNamespace() {
    String namespace = delegate.getNamespace();
    return namespace == null ? null : Arrays.asList(namespace.split("/"));
  }

  public String getNamespaceAsString() {
    return delegate.getNamespace();
  }

  public String getName() {
    return delegate.getName();
  }

  public String getVersion() {
    return delegate.getVersion();
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof PackageUrl && toString().equals(o.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return delegate.canonicalize();
  }

  public static final class Builder
  {
    private final PackageURLBuilder delegate = PackageURLBuilder.aPackageURL();

    public Builder type(final String type) {
      delegate.withType(type);
      return this;
    }

    public Builder namespace(final String namespace) {
      delegate.withNamespace(namespace);
      return this;
    }

    public Builder name(final String name) {
      delegate.withName(name);
      return this;
    }

    public Builder version(final String version) {
      delegate.withVersion(version);
      return this;
    }

    public Builder qualifier(final String key, final String value) {
      delegate.withQualifier(key, value);
      return this;
    }

    public PackageUrl build() {
      try {
        return new PackageUrl(delegate.build());
      }
      catch (MalformedPackageURLException e) {
        throw new IllegalArgumentException(e.getMessage(), e);
      }
    }
  }
}
