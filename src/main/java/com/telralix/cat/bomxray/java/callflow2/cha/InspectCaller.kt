/*
 * Runs the supplied inspection function on one caller method and returns its result unchanged.
 */
package com.telralix.cat.bomxray.java.callflow2.cha

import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod

internal suspend inline fun inspectCaller(
  inspectMethod: suspend (WorkspaceMethod) -> Unit,
  caller: WorkspaceMethod,
): Unit = inspectMethod(caller)
