/*
 * Wraps a String as a literal; Jackson leaves out null properties when serializing it.
 */
package com.telralix.cat.bomxray.java.type

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
class StringLiteral(value: String): Literal<String>(value)
