/*
 * Reply to the summer call, echoing a file path with two counts.
 */
package com.telralix.cat.bomxray.javascript.agent.jsonrpc

data class SummerResult(val filePath: String, val byteCount: Long, val scopeCount: Int)
