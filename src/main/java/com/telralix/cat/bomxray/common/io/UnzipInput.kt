@file:JvmName("UnzipInput")

package com.telralix.cat.bomxray.common.io

import java.io.InputStream
import java.nio.file.Path

/**
 * Function form of [InputStream.unzip], for callers that pass the input as the first argument.
 */
fun unzip(input: InputStream, dir: Path) = input.unzip(dir)
