/*
 * Parses the line-oriented text that a Go binary embeds about its modules and build settings into
 * a BuildInfo. Each line is chosen by its tab-terminated prefix: path, mod, dep, the replacement
 * marker or build; lines with any other prefix are skipped. A replacement line attaches to the
 * module read on the line just before it, which a local variable tracks and then clears. Two small
 * helpers find and strip quoted build keys and values.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import java.util.ArrayList;
import java.util.List;

public class GoBuild {

    public static class Module {

        public String path;
        public String version;
        public String sum;

        /**
         * Set only when an '=>' line directly follows this module's mod or dep line; otherwise it
         * stays null.
         */
        public Module replace;

        public Module(String path, String version, String sum) {
            this.path = path;
            this.version = version;
            this.sum = sum;
        }
    }

    public static class BuildSetting {

        public String key;
        public String value;

        public BuildSetting(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class BuildInfo {

        public String goVersion;
        public String path;
        public Module main;
        public List<Module> deps = new ArrayList<>();
        public List<BuildSetting> settings = new ArrayList<>();
    }

    public static BuildInfo parseBuildInfo(String data) throws Exception {
        BuildInfo bi = new BuildInfo();

        int lineNum = 1;
        // Holds the module from the latest mod or dep line so that a following '=>' line can
        // attach to it; it is reset after each replacement, so two '=>' lines in a row are
        // rejected.
        Module last = null;
        for (String line: data.split("\n")) {
            if (line.startsWith("path\t")) {
                bi.path = line.substring(5);
            } else if (line.startsWith("mod\t")) {
                String[] elem = line.substring(4).split("\t");
                last = readModuleLine(elem);
                bi.main = last;
            } else if (line.startsWith("dep\t")) {
                String[] elem = line.substring(4).split("\t");
                last = readModuleLine(elem);
                bi.deps.add(last);
            } else if (line.startsWith("=>\t")) {
                // The limit keeps an empty trailing sum, as a replacement by a local directory has.
                String[] elem = line.substring(3).split("\t", -1);
                if (elem.length != 3) {
                    throw new Exception("expected 3 columns for replacement; got " + elem.length);
                }
                if (last == null) {
                    throw new Exception("replacement with no module on previous line");
                }
                last.replace = new Module(elem[0], elem[1], elem[2]);
                last = null;
            } else if (line.startsWith("build\t")) {
                String key, value;
                String kv = line.substring(6);

                if (kv.length() < 1) {
                    throw new Exception("build line missing '='");
                }

                // A key that starts with a quote is read up to its closing quote, so it may
                // contain '='; for build\t"a=b"=c the key is a=b and the value is c. A leading '='
                // (an empty key) also enters this branch and is rejected, because quotedPrefix
                // returns null for it.
                if (kv.charAt(0) == '=' || kv.charAt(0) == '`' || kv.charAt(0) == '"') {
                    String rawKey = quotedPrefix(kv);
                    if (rawKey == null) {
                        throw new Exception("invalid quoted key in build line");
                    }
                    if (kv.length() == rawKey.length()) {
                        throw new Exception("build line missing '=' after quoted key");
                    }
                    if (kv.charAt(rawKey.length()) != '=') {
                        throw new Exception("unexpected character after quoted key: " + kv.charAt(rawKey.length()));
                    }
                    key = unquote(rawKey);
                    value = kv.substring(rawKey.length() + 1);
                } else {
                    // An unquoted key ends at the first '=', so everything after that, including
                    // any further '=' signs, is the value.
                    int eqIndex = kv.indexOf('=');
                    if (eqIndex == -1) {
                        throw new Exception("build line missing '=' after key");
                    }
                    key = kv.substring(0, eqIndex);
                    value = kv.substring(eqIndex + 1);
                }

                // Only the delimiters are removed and escape sequences are not processed, so "x y"
                // becomes x y.
                if (value.length() > 0 && (value.charAt(0) == '`' || value.charAt(0) == '"')) {
                    value = unquote(value);
                }
                bi.settings.add(new BuildSetting(key, value));
            }
            ++lineNum;
        }

        return bi;
    }

    private static Module readModuleLine(String[] elem) throws Exception {
        // The split drops trailing empty fields, so a line that ends in a tab before an empty sum
        // gives two columns, and the sum becomes an empty string.
        if (elem.length != 2 && elem.length != 3) {
            throw new Exception("expected 2 or 3 columns; got " + elem.length);
        }
        String version = elem[1];
        String sum = elem.length == 3 ? elem[2] : "";
        return new Module(elem[0], version, sum);
    }

    private static String quotedPrefix(String s) {
        if (s.length() < 2) {
            return null;
        }

        char quote = s.charAt(0);
        if (quote != '`' && quote != '"') {
            return null;
        }

        // The closing quote is the next occurrence of the same character; backslashes are not
        // treated as escapes.
        int end = s.indexOf(quote, 1);
        if (end == -1) {
            return null;
        }

        return s.substring(0, end + 1);
    }

    private static String unquote(String s) throws Exception {
        if (s.length() < 2) {
            throw new Exception("invalid quoted string: " + s);
        }

        char quote = s.charAt(0);
        if (quote != '`' && quote != '"') {
            throw new Exception("invalid quoted string: " + s);
        }

        return s.substring(1, s.length() - 1);
    }
}
