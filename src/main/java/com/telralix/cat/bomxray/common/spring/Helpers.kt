/*
 * Lets Kotlin callers write provider.get() instead of the backtick-escaped `object`.
 */
package com.telralix.cat.bomxray.common.spring

import org.springframework.beans.factory.ObjectProvider

fun <T : Any> ObjectProvider<T>.get(): T = this.`object`
