/*
 * Builds the TArchiveDetector that tells TrueZIP which file suffixes to open as archives, and
 * hands it out as a Spring component and provider. Drivers found on the class path are copied into
 * a scheme map. On the way, ODF drivers are dropped, and plain JAR and ZIP drivers are swapped for
 * the preamble-accepting singletons. Extra suffixes are then mapped onto those same singletons.
 * The detector reads that map, and get() builds it only once and shares it afterwards.
 */
package com.telralix.cat.bomxray.truezip

import de.schlichtherle.truezip.file.TArchiveDetector
import de.schlichtherle.truezip.fs.FsDriver
import de.schlichtherle.truezip.fs.FsScheme
import de.schlichtherle.truezip.fs.archive.zip.JarDriver
import de.schlichtherle.truezip.fs.archive.zip.OdfDriver
import de.schlichtherle.truezip.fs.archive.zip.ReadOnlySfxDriver
import de.schlichtherle.truezip.fs.archive.zip.ZipDriver
import de.schlichtherle.truezip.fs.sl.FsDriverLocator
import jakarta.inject.Provider
import mu.KotlinLogging
import org.springframework.stereotype.Component

@Component
object TArchiveDetectorFactory : Provider<TArchiveDetector> {
    private val log = KotlinLogging.logger {  }
    fun create(): TArchiveDetector {
        // Insertion order is kept, and a later write to a scheme replaces the earlier one, so the
        // extra suffixes below win over any located driver with the same scheme.
        val builder = LinkedHashMap<FsScheme, FsDriver>()
        // The first matching is-branch wins, so the more specific driver types must stay above the
        // JarDriver and ZipDriver branches.
        FsDriverLocator.SINGLETON.get()
            .forEach { (scheme, driver) ->
                when (driver) {
                    is OdfDriver -> {
                        // ODF schemes are left out of the detector.
                    }
                    is ReadOnlySfxDriver -> {
                        builder[scheme] = driver
                    }
                    is JarDriver -> {
                        // Replaced by a driver that accepts a preamble.
                        builder[scheme] = JarDriver2
                    }

                    is ZipDriver -> {
                        // Replaced by a driver that accepts a preamble.
                        builder[scheme] = ZipDriver2
                    }
                    else -> builder[scheme] = driver
                }
            }

        // These suffixes are read as JAR archives; for example "aar" ends up mapped to JarDriver2
        // whatever driver was located for it.
        val extraJars = setOf(
            "hpi", "wsr", "har", "sar", "aar", "rar", "mar", "nbm", "esa", "nar", "car"
        )

        extraJars.forEach {
            builder[FsScheme(it)] = JarDriver2
        }

        // These suffixes get the plain ZIP treatment rather than the JAR one.
        val extraZips = setOf("klib", "whl")
        extraZips.forEach {
            builder[FsScheme(it)] = ZipDriver2
        }

        // The guard skips the loop over the map entirely when tracing is off.
        if (log.isTraceEnabled) {
            builder.forEach { (scheme, fsDriver) ->
                log.trace { "$scheme -> $fsDriver" }
            }
        }
        return TArchiveDetector({builder}, null as String?)
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to get() still build one
     * detector; create() itself builds a new one on each call.
     */
    private val instance by lazy { create() }
    override fun get(): TArchiveDetector {
        return instance
    }
}
