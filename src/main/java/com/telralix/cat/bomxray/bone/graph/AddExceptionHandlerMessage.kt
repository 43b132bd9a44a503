/*
 * Supplies, when invoked, a message naming the exception handler passed in; the text is built only
 * at that point.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.BoneExceptionHandler

internal class AddExceptionHandlerMessage(private val exceptionHandler: BoneExceptionHandler) : () -> String {

    override fun invoke(): String = "Add exception-handler: $exceptionHandler"
}
