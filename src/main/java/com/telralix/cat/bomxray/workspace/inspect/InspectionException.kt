/*
 * Exception that carries the container entry whose processing failed, along with the underlying
 * cause.
 */
package com.telralix.cat.bomxray.workspace.inspect

import com.telralix.cat.bomxray.container.ContainerEntry

class InspectionException
        (
                val entry: ContainerEntry,
                message: String,
                cause: Exception
        )
    :
        Exception(message, cause)
{
    // Adds the entry path and container id to the message.
    override val message: String?
        get() = "${super.message}: ${entry.path} from ${entry.container.id}"
}
