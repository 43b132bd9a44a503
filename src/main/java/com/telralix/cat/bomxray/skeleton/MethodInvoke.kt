/*
 * Pairs an invoke kind with the target method signature, serializably.
 */
package com.telralix.cat.bomxray.skeleton

import java.io.Serializable

data class MethodInvoke(
    val kind: InvokeKind,
    val signature: MethodSignature
) : Serializable
