/*
 * Marks a class for Spring's singleton scope, sharing one instance per application context.
 */
package com.telralix.cat.bomxray.common.spring

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import org.springframework.context.annotation.Scope

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Scope("singleton")
annotation class Singleton
