/*
 * Compiles comma-separated glob patterns into full-match regular expressions once, at
 * construction, then tests each path against them.
 */
package com.telralix.insight.scan.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Selects the '/'-separated paths that match an include pattern (all paths when there is none) and
 * no exclude pattern. Patterns are comma-separated, with {@code *} for any part of one name,
 * {@code **} for any number of names and {@code ?} for one character.
 */
public class PathSelector
    implements Selector
{
  private final String name;

  private final List<Pattern> includes;

  private final List<Pattern> excludes;

  public PathSelector(final String includes, final String excludes) {
    this(includes, excludes, "paths");
  }

  /**
   * Blank entries between commas are dropped, so "" gives an empty include list, which selects
   * every path that no exclude matches.
   */
  public PathSelector(final String includes, final String excludes, final String name) {
    this.name = name;
    this.includes = compile(includes);
    this.excludes = compile(excludes);
  }

  /**
   * Selects the names outside the given comma-separated packages: a package {@code com.acme} hides
   * {@code com.acme}, {@code com.acme.*} and {@code com/acme/*} names.
   */
  public static PathSelector forProprietaryPackages(final String packages) {
    final StringBuilder excludes = new StringBuilder();
    for (String pkg : packages.split(",")) {
      if (!pkg.isBlank()) {
        final String p = pkg.trim();
        excludes.append(p).append(',').append(p).append(".**,").append(p.replace('.', '/')).append("/**,");
      }
    }
    // An empty include string means no path has to match an include, so only the excludes decide.
    return new PathSelector("", excludes.toString(), "proprietaryPackages");
  }

  @Override
  public boolean isSelected(final String path) {
    // Excludes win over includes: a path matching both is rejected.
    return (includes.isEmpty() || matches(includes, path)) && !matches(excludes, path);
  }

  private static boolean matches(final List<Pattern> patterns, final String path) {
    for (Pattern pattern : patterns) {
      // matches() needs the whole path to match, so "*.jar" does not select "lib/a.jar".
      if (pattern.matcher(path).matches()) {
        return true;
      }
    }
    return false;
  }

  private static List<Pattern> compile(final String patterns) {
    final List<Pattern> compiled = new ArrayList<>();
    for (String pattern : patterns.split(",")) {
      if (!pattern.isBlank()) {
        compiled.add(Pattern.compile(toRegex(pattern.trim())));
      }
    }
    return compiled;
  }

  private static String toRegex(final String pattern) {
    final StringBuilder regex = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      final char c = pattern.charAt(i);
      if (pattern.startsWith("**/", i)) {
        regex.append("(.*/)?");
        i += 2;
      }
      else if (pattern.startsWith("**", i)) {
        regex.append(".*");
        i++;
      }
      else if (c == '*') {
        regex.append("[^/]*");
      }
      else if (c == '?') {
        regex.append("[^/]");
      }
      else {
        // Quoting every other character keeps dots and other regex characters literal.
        regex.append(Pattern.quote(String.valueOf(c)));
      }
    }
    return regex.toString();
  }

  @Override
  public String toString() {
    return name;
  }
}
