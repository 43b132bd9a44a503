/*
 * Wraps a SummerResponse builder in a Kotlin DSL whose filePath, byteCount and scopeCount
 * properties read and write straight through to that builder, with a clear function for each.
 * Instances come only from the companion's _create, so callers cannot construct one around an
 * arbitrary builder themselves. Whatever is set before _build is what the returned message holds.
 */
package com.telralix.cat.bomxray.javascript.agent.summer

import com.google.protobuf.kotlin.ProtoDslMarker
import kotlin.PublishedApi

public object SummerResponseKt {
  @ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: SummerResponse.Builder
  ) {
    /**
     * Builds the message from the wrapped builder; the Dsl still holds that builder, so it should
     * not be reused after this call.
     */
    @PublishedApi()
    internal fun `_build`(): SummerResponse {
      val `result` = _builder.build()
      return `result`
    }

    public var filePath: kotlin.String
      @JvmName("getFilePath")
      get() {
        val `result` = _builder.getFilePath()
        return `result`
      }

      @JvmName("setFilePath")
      set(`value`) {
        _builder.setFilePath(value)
      }

    public fun clearFilePath() {
      _builder.clearFilePath()
    }

    public var byteCount: kotlin.Long
      @JvmName("getByteCount")
      get() = _builder.getByteCount()
      @JvmName("setByteCount")
      set(`value`) {
        _builder.setByteCount(value)
      }

    public fun clearByteCount() {
      _builder.clearByteCount()
    }

    public var scopeCount: kotlin.Int
      @JvmName("getScopeCount")
      get() = _builder.getScopeCount()
      @JvmName("setScopeCount")
      set(`value`) {
        _builder.setScopeCount(value)
      }

    public fun clearScopeCount() {
      _builder.clearScopeCount()
    }

    public companion object {
      /**
       * Wraps the given builder as is, not a copy, so every edit made through the Dsl lands in
       * that same builder.
       */
      @PublishedApi()
      internal fun `_create`(`builder`: SummerResponse.Builder): com.telralix.cat.bomxray.javascript.agent.summer.SummerResponseKt.Dsl {
        return com.telralix.cat.bomxray.javascript.agent.summer.SummerResponseKt.Dsl(builder)
      }
    }
  }
}
