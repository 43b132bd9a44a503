/*
 * Marks a class for Spring's prototype scope, so each injection or lookup of that bean builds a
 * new instance.
 */
package com.telralix.cat.bomxray.common.spring

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import org.springframework.context.annotation.Scope

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Scope("prototype")
annotation class Prototype
