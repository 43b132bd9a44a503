package com.telralix.cat.bomxray.javascript.agent.launch

import java.nio.file.Path

/**
 * A self-contained agent bundle (by default `bomxray-javascript-agent.mjs`) located in [directory].
 */
public data class EmbeddedAgentInstallation(
    val directory: Path,
    val main: String = "bomxray-javascript-agent.mjs",
) : AgentInstallation {
    /**
     * Resolved on every access, so the path tracks the current directory and main values rather
     * than being fixed at construction.
     */
    private val scriptFile: Path
        get() = directory.resolve(main)

    /**
     * The canonical path makes the script location absolute, so the command does not depend on the
     * launcher's working directory.
     */
    override val command: List<String>
        get() = listOf(scriptFile.toFile().canonicalPath, "jsonrpc")
}
