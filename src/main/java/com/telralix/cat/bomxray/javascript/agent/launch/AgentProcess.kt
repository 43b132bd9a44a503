package com.telralix.cat.bomxray.javascript.agent.launch

import com.telralix.cat.bomxray.common.io.PrefixingOutputStream
import com.telralix.cat.bomxray.common.log.Level
import com.telralix.cat.bomxray.common.log.LoggerWriter
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.javascript.agent.jsonrpc.RemoteAgentEndpoint

import java.io.PrintWriter
import java.util.concurrent.Future

import mu.KotlinLogging

import org.apache.commons.exec.StreamPumper
import org.eclipse.lsp4j.jsonrpc.Launcher

/**
 * Contains the resulting agent process and provides some convenience to access the internals.
 *
 * The process will have all its STDIO usurped between this helper & in/out for JSON-RPC and STDERR for log output.
 */
class AgentProcess(
    private val process: Process,
) {
  companion object {
    private val log = KotlinLogging.logger {}
  }

  private val stderrPumpThread: Thread
  private val launcher: Launcher<RemoteAgentEndpoint>
  private val active: Future<Void>

  /**
   * The agent may send calls back; an empty local service has no handlers for them.
   */
  private class LocalAgentService

  /**
   * Stdout and stdin carry JSON-RPC, so nothing else may read or write them; stderr must be
   * drained or the agent can block on a full pipe.
   */
  init {
    // Pump stderr to console from agent
    stderrPumpThread = Thread(StreamPumper(process.errorStream, PrefixingOutputStream(System.err, "AGENT: "), false))
        .apply {
          name = "agent-stderr"
          // Daemon so a still-running pump never keeps the JVM alive.
          isDaemon = true
          start()
        }

    // Setup we have a local and remote agent services
    launcher = Launcher.Builder<RemoteAgentEndpoint>()
        .setRemoteInterface(RemoteAgentEndpoint::class.java)
        .setLocalService(LocalAgentService())
        .setInput(process.inputStream)
        .setOutput(process.outputStream)
        .apply {
          if (log.isTraceEnabled) {
            traceMessages(PrintWriter(LoggerWriter(log, Level.TRACE), true))
          }
        }
        .create()

    // Start background processing for JSON-RPC
    active = launcher.startListening()
  }

  val remote: RemoteAgentEndpoint
    get() = launcher.remoteProxy

  /**
   * Blocks until the process exits; the pump then sees end of stream, so the join returns.
   */
  fun kill() {
    log.info { "Killing " }

    process.destroy()
    val result = process.waitFor()

    log.info { "Killed; exit-code: $result" }

    // Wait for the stderr pump to finish
    stderrPumpThread.join()
  }

  override fun toString(): String = ToStringBuilder.create(this)
      .add("process", process)
      .toString()
}
