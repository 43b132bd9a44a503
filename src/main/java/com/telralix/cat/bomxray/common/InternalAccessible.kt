package com.telralix.cat.bomxray.common

/**
 * Marks a member that is exposed only so that internal collaborators can reach it.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class InternalAccessible
