/*
 * Declares the JSON-RPC requests sent to the agent; each returns a future that completes with the
 * agent's reply.
 */
package com.telralix.cat.bomxray.javascript.agent.jsonrpc

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest

interface RemoteAgentEndpoint {
  @JsonRequest("greet")
  fun greet(params: GreetParams): CompletableFuture<String>

  @JsonRequest("summer")
  fun summer(params: SummerParams): CompletableFuture<SummerResult>
}
