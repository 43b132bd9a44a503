package com.telralix.cat.bomxray.common

/**
 * A throwable used to signal control flow; it carries no stack trace and no suppressed exceptions.
 */
abstract class Notification(message: String? = null) : RuntimeException(message, null, false, false)
