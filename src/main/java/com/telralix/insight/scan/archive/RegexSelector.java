/*
 * Compiles comma-separated regular expressions once and selects a name only when none of them
 * matches it in full; a malformed expression fails in forProprietaryRegexes with a
 * PatternSyntaxException.
 */
package com.telralix.insight.scan.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Selects the names that match none of its regular expressions.
 */
public class RegexSelector
    implements Selector
{
  private final List<Pattern> patterns;

  private RegexSelector(final List<Pattern> patterns) {
    this.patterns = patterns;
  }

  /**
   * Hides the names that one of the comma-separated regular expressions matches in full.
   */
  public static RegexSelector forProprietaryRegexes(final String regexes) {
    final List<Pattern> patterns = new ArrayList<>();
    // Blank entries are dropped, so an empty string gives no patterns and every name is selected.
    for (String regex : regexes.split(",")) {
      if (!regex.isBlank()) {
        patterns.add(Pattern.compile(regex.trim()));
      }
    }
    return new RegexSelector(patterns);
  }

  @Override
  public boolean isSelected(final String path) {
    for (Pattern pattern : patterns) {
      // A full match is needed: "com.acme.*" hides "com.acme.Foo" but not "org.com.acme".
      if (pattern.matcher(path).matches()) {
        return false;
      }
    }
    return true;
  }
}
