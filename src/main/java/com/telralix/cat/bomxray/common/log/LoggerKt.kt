/*
 * Includes the full stack trace only when trace is enabled, otherwise a one-line explanation.
 */
package com.telralix.cat.bomxray.common.log

import com.telralix.cat.bomxray.common.ThrowableHelper

import mu.KLogger

fun KLogger.WARN(t: Throwable, msg: () -> Any) {
    if (isTraceEnabled) {
        this.warn(t, msg)
    }
    else {
        this.warn { "${msg()}: ${ThrowableHelper.explain(t)}" }
    }
}
