@file:JvmName("PathsCanonical")

package com.telralix.cat.bomxray.common.path

import java.nio.file.Path

/**
 * Function form of [canonical], for callers that import it as `getCanonical`.
 */
fun Path.getCanonical(): Path = canonical
