/*
 * Defines custom DOT attribute keys for function nodes, each rendered as its lowercase attrname
 * through toString.
 */
package com.telralix.cat.bomxray.javascript.callflow

import com.telralix.cat.bomxray.graph.export.dot.DotAttribute

enum class FunctionNodeAttribute(val attrname: String) : DotAttribute {
    NAMES("names"),
    KIND("kind"),
    MODULE("module"),
    LOCATION("location"),
    SCOPEID("scopeid"),

    DEPENDENCY("dependency");

    override fun toString(): String = "$attrname"
}
