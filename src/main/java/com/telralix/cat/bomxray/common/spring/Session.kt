/*
 * Marks a class for the scope named by SCOPE_SESSION, so its instances follow whichever Scope is
 * registered under that name.
 */
package com.telralix.cat.bomxray.common.spring

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import org.springframework.context.annotation.Scope

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Scope(SCOPE_SESSION)
annotation class Session
