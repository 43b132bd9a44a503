/*
 * Supplies the command-line arguments that launch an agent script through tsx, resolving the
 * script to its canonical path.
 */
package com.telralix.cat.bomxray.javascript.agent.launch

import java.nio.file.Path

/**
 * An agent script run directly with `tsx`.
 */
public data class TsxAgentInstallation(private val scriptFile: Path) : AgentInstallation {
    /**
     * Options come before the script path. canonicalPath is recomputed on every read and can throw
     * IOException.
     */
    override val command: List<String>
        get() = listOf(
            "--no-warnings",
            "--import",
            "tsx",
            scriptFile.toFile().canonicalPath,
            "jsonrpc",
        )
}
