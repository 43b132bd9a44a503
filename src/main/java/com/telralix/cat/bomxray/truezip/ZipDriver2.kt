/*
 * A ZIP driver, shared as one object, that reports archives as preambled so that leading bytes
 * before the ZIP data are accepted.
 */
package com.telralix.cat.bomxray.truezip

import de.schlichtherle.truezip.fs.archive.zip.ZipDriver
import de.schlichtherle.truezip.socket.sl.IOPoolLocator

object ZipDriver2 : ZipDriver(IOPoolLocator.SINGLETON) {
    override fun getPreambled(): Boolean = true
}
