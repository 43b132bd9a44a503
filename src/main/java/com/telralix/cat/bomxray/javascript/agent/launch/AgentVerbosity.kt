package com.telralix.cat.bomxray.javascript.agent.launch

/**
 * Maps to agent flags; INFO adds none, being the agent's default.
 */
enum class AgentVerbosity {
  QUIET, // Absolutely no output
  INFO, // Background messages
  DEBUG, // Detailed messages, message traces
  TRACE // Very detailed messages
}
