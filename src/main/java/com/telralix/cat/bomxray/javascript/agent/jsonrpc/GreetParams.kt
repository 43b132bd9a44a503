package com.telralix.cat.bomxray.javascript.agent.jsonrpc

/**
 * Handshake request that the agent answers once it serves requests; the agent ignores the name.
 */
data class GreetParams(val name: String)
