/*
 * Literal wrapping a String. Jackson omits null-valued properties when writing it.
 */
package com.telralix.cat.bomxray.bone.value

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
class StringLiteral(value: String) : Literal<String>(value)
