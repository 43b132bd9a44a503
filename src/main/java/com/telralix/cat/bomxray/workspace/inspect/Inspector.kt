/*
 * Decides whether a container entry applies, then inspects it and passes the results to a handler.
 */
package com.telralix.cat.bomxray.workspace.inspect

import com.telralix.cat.bomxray.container.ContainerEntry

interface Inspector
{
    fun accept(entry: ContainerEntry): Boolean

    fun inspect(entry: ContainerEntry, handler: InspectorHandler): Boolean
}
