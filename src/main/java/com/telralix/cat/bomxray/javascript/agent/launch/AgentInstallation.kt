/*
 * Supplies the arguments that AgentLauncher appends after the runtime executable and its
 * arguments.
 */
package com.telralix.cat.bomxray.javascript.agent.launch

interface AgentInstallation {
  val command: List<String>
}
