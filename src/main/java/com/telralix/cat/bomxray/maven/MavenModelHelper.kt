/*
 * Parses a POM from a stream and reads its groupId and version, taking the parent's value when the
 * model itself declares none.
 */
package com.telralix.cat.bomxray.maven

import com.telralix.cat.bomxray.common.text.MoreStrings
import java.io.IOException
import java.io.InputStream
import org.apache.maven.model.Model
import org.apache.maven.model.io.xpp3.MavenXpp3Reader
import org.codehaus.plexus.util.xml.pull.XmlPullParserException

/**
 * Maven model helper.
 *
 */
object MavenModelHelper {
    fun readPom(input: InputStream, strict: Boolean): Model {
        try {
            return MavenXpp3Reader().read(input, strict)
        } catch (e: XmlPullParserException) {
            // Parser errors are rethrown as IOException, so callers handle a single failure type
            // for unreadable input.
            throw IOException("Invalid Maven model", e)
        }
    }

    fun getGroupId(pom: Model): String? {
        if (pom.groupId != null) {
            // A groupId that is present but blank returns null here without consulting the parent;
            // only a null groupId falls back.
            return MoreStrings.blankToNull(pom.groupId)
        }
        return if (pom.parent != null) MoreStrings.blankToNull(pom.parent.groupId) else null
    }

    fun getVersion(pom: Model): String? {
        if (pom.version != null) {
            return MoreStrings.blankToNull(pom.version)
        }
        return if (pom.parent != null) MoreStrings.blankToNull(pom.parent.version) else null
    }
}
