/*
 * Wraps an Int member identifier; JvmInline lets it stay a plain Int where possible.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

@JvmInline
value class MemberId(val value: Int)
