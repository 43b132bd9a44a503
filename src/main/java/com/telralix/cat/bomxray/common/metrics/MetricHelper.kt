/*
 * Joins a class's qualified name and each part's text with dots, e.g. Foo::class, "db", 2 gives
 * "pkg.Foo.db.2"; with no parts it is just the class name.
 */
package com.telralix.cat.bomxray.common.metrics

import kotlin.reflect.KClass

object MetricHelper {
    fun name(klass: KClass<*>, vararg names: Any): String {
        val buff = StringBuilder()
        buff.append(klass.qualifiedName)

        if (names.isNotEmpty()) {
            buff.append('.')
            for ((i, name) in names.withIndex()) {
                buff.append(name)
                if (i + 1 < names.size) {
                    buff.append('.')
                }
            }
        }

        return buff.toString()
    }
}
