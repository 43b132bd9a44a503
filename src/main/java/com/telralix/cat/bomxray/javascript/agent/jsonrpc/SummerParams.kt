/*
 * Request body for the summer call, holding a file path as a string.
 */
package com.telralix.cat.bomxray.javascript.agent.jsonrpc

data class SummerParams(val filePath: String)
