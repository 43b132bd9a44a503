/*
 * Parses, checks and prints RPM-style versions of the form [epoch:]version[-revision[.elVer]].
 * newVersion trims the input, returns a shared sentinel for the two special strings, and otherwise
 * reads the epoch, splits version from revision at the last '-', moves a trailing ".el…" part into
 * elVer, then checks each part's characters. toString rebuilds the string from the four fields.
 * The public setters and constructors set fields without any of these checks.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.utils;

import java.util.Arrays;
import java.util.List;

import static java.lang.Character.isDigit;
import static java.lang.Character.isLetter;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.apache.commons.lang3.StringUtils.trim;

/**
 * RPM version.
 * <p>Version string consists of epoch, version, revision, and extra el version.
 * <pre>[epoch:]version[-revision[.elVer]]</pre>
 * Epoch must be greater than or equal zero. Version must be defined. Revision and el version are optional.
 */
public class Version
{
    /**
     * With epoch 0 and null revision and elVer, toString prints just "#MINV#", which is what
     * newVersion compares the input against to return this instance.
     */
    public static final Version MIN_VERSION = new Version("#MINV#");

    public static final Version MAX_VERSION = new Version("#MAXV#");

    // Accepted symbols for version: . - + ~ : _ and alphanumerics
    private static final List<Character> VERSION_ALLOWED_SYMBOLS = Arrays.asList('.', '-', '+', '~', ':', '_');

    // Accepted symbols for revision: . + ~ _ and alphanumerics
    private static final List<Character> REVISION_ALLOWED_SYMBOLS = Arrays.asList('.', '+', '~', '_');

    /**
     * Zero means no epoch; toString leaves it out, so "0:1.2" prints as "1.2".
     */
    private int epoch;

    private String version;

    private String revision;

    private String elVer;

    public Version()
    {
    }

    public Version(final String version)
    {
        this.version = version;
    }

    public int getEpoch()
    {
        return epoch;
    }

    public void setEpoch(int epoch)
    {
        this.epoch = epoch;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getRevision()
    {
        return revision;
    }

    public void setRevision(String revision)
    {
        this.revision = revision;
    }

    public String getElVer()
    {
        return elVer;
    }

    public void setElVer(String elVer)
    {
        this.elVer = elVer;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        if (epoch != 0)
        {
            builder.append(epoch).append(":");
        }
        builder.append(version);
        if (isNotBlank(revision))
        {
            builder.append("-").append(revision);
        }
        if (isNotBlank(elVer))
        {
            builder.append(".").append(elVer);
        }
        return builder.toString();
    }

    /**
     * Creates version from version string. Version string format is <pre>[epoch:]version[-revision[.elVer]]</pre>.
     * This method supports special test versions of #MINV# and #MAXV#
     *
     * @param versionString string to be parsed
     * @return Version object
     * @throws IllegalArgumentException if the string or version is empty, a part contains an invalid character,
     *                                  or epoch is not a number or negative
     */
    public static Version newVersion(String versionString) throws IllegalArgumentException
    {
        versionString = trim(versionString);
        if (isEmpty(versionString))
        {
            throw new IllegalArgumentException("Version string is empty");
        }
        // The sentinels must be matched before parsing, because '#' is not an allowed version
        // character and would fail validation.
        if (versionString.equals(MAX_VERSION.toString()))
        {
        	return MAX_VERSION;
        }
        else if (versionString.equals(MIN_VERSION.toString()))
        {
        	return MIN_VERSION;
        }
        Version version = new Version();
        version.epoch = parseEpoch(versionString);
        parseVersionAndRevision(versionString, version);
        validateVersionFormat(version.version);
        validateRevisionFormat(version.revision);
        validateElVerFormat(version.elVer);
        return version;
    }

    private static int parseEpoch(final String versionString)
    {
        // The epoch is the text before the first ':', e.g. "2:1.0-3" gives 2; ":1.0" or a value
        // past int range raises NumberFormatException, which becomes "not a number".
        final int sepepoch = versionString.indexOf(':');
        int epoch = 0;
        if (sepepoch > -1)
        {
            try
            {
                epoch = Integer.parseInt(versionString.substring(0, sepepoch));
                if (epoch < 0)
                {
                    throw new IllegalArgumentException("epoch in version is negative");
                }
            }
            catch (final NumberFormatException exception)
            {
                throw new IllegalArgumentException("epoch in version is not a number");
            }
        }
        return epoch;
    }

    private static void parseVersionAndRevision(final String versionString, Version version)
    {
        final int sepepoch = versionString.indexOf(':');
        // Revision starts after the last '-', so "1.0-beta-3" gives version "1.0-beta" and
        // revision "3"; with no ':' the version starts at index 0 since -1 + 1 is 0.
        final int seprevision = versionString.lastIndexOf('-');
        if (seprevision > -1)
        {
            version.version = versionString.substring(sepepoch + 1, seprevision);
            version.revision = versionString.substring(seprevision + 1);
            parseElVer(version);
        }
        else
        {
            version.version = versionString.substring(sepepoch + 1);
            // Empty rather than null so parseElVer can search the revision without a null check.
            version.revision = "";
            parseElVer(version);
        }
    }

  private static void parseElVer(Version version)
  {
    // The revision is searched first: "4.el7_9" becomes revision "4" and elVer "el7_9", without
    // the dot. Only when the revision has no ".el" is the version searched, so "1.0.el8" gives
    // version "1.0" and elVer "el8". toString adds the dot back, so "1:2.3-4.el7" prints
    // unchanged.
    int el = version.revision.lastIndexOf(".el");
    if (el > -1)
    {
        String rev = version.revision;
        version.revision = rev.substring(0, el);
        version.elVer = rev.substring(el + 1);
    }
    else
    {
        el = version.version.lastIndexOf(".el");
        if (el > -1)
        {
            String rev = version.version;
            version.version = rev.substring(0, el);
            version.elVer = rev.substring(el + 1);
        }
    }
  }

    private static void validateVersionFormat(final String version)
    {
        // Inputs such as "1:" or "-3" leave the version empty and are rejected here.
        if (isEmpty(version))
        {
            throw new IllegalArgumentException("No version");
        }
        for (char character : version.toCharArray())
        {
            // ':' and '-' are allowed in the version, so "1:2:3" parses as epoch 1 with version
            // "2:3".
            if (!isDigit(character) && !isLetter(character) && !VERSION_ALLOWED_SYMBOLS.contains(character))
            {
                throw new IllegalArgumentException("invalid character in version");
            }
        }
    }

    private static void validateRevisionFormat(final String revision)
    {
        // A blank revision is accepted; a non-blank one may not contain ':' or '-'.
        if (isNotBlank(revision))
        {
            for (char character : revision.toCharArray())
            {
                if (!isDigit(character) && !isLetter(character) && !REVISION_ALLOWED_SYMBOLS.contains(character))
                {
                    throw new IllegalArgumentException("invalid character in revision");
                }
            }
        }
    }

    private static void validateElVerFormat(final String elVer)
    {
        if (isNotBlank(elVer))
        {
            for (char character : elVer.toCharArray())
            {
                // elVer is checked against the revision symbol set and reports the same revision
                // message.
                if (!isDigit(character) && !isLetter(character) && !REVISION_ALLOWED_SYMBOLS.contains(character))
                {
                    throw new IllegalArgumentException("invalid character in revision");
                }
            }
        }
    }
}
