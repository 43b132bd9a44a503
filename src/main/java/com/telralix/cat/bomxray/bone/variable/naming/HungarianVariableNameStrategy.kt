package com.telralix.cat.bomxray.bone.variable.naming

import com.telralix.cat.bomxray.bone.variable.BoneSymbol
import com.telralix.cat.bomxray.skeleton.type.ArrayType
import com.telralix.cat.bomxray.skeleton.type.ClassType
import com.telralix.cat.bomxray.skeleton.type.NullType
import com.telralix.cat.bomxray.skeleton.type.PrimitiveType
import com.telralix.cat.bomxray.skeleton.type.Type

import mu.KotlinLogging

/**
 * Generates hungarian notation local variable names.
 *
 * ### Examples
 *
 * If variable is a method invocation parameter:
 *
 * ```
 * // includePrefix = false:
 * <prefixed index> -> <hungarian prefix>_<index>
 * 2 -> i_2
 *
 * // includePrefix = true:
 * <prefixed index> -> <hungarian prefix>_<param name>_<index>
 * 2 -> i_param_2
 * ```
 *
 * If variable is a local variable introduced in the function:
 *
 * ```
 * // includePrefix = false:
 * <prefixed index> -> <hungarian prefix>_<index>
 * 2 -> i_2
 *
 * // includePrefix = true:
 * <prefixed index> -> <hungarian prefix>_<local name>_<index>
 * 2 -> i_local_2
 * ```
 *
 * If variable represents a `temp` value:
 *
 * ```
 * // includePrefix = false:
 * <prefixed index> -> <hungarian prefix>_<index>
 * 2 -> z_2
 *
 * // includePrefix = true:
 * <prefixed index> -> <hungarian prefix>_<temp name>_<index>
 * 2 -> z_temp_2
 * ```
 */
class HungarianVariableNameStrategy private constructor (private val config: Builder) : VariableNameStrategy {
  companion object {
    private val log = KotlinLogging.logger {  }

    /**
     * Array prefixes repeat "a" per dimension before the element prefix, so a two-dimensional
     * array of a primitive with descriptor "I" gives "aai".
     */
    private fun Type.hungarianPrefixOf(): String = when (this) {
      is PrimitiveType -> descriptor.lowercase()
      is ArrayType -> "a".repeat(dimensions) + elementType.hungarianPrefixOf()
      is ClassType, is NullType -> "r"
      else -> {
        // Unknown types still get a name with prefix "x" instead of failing, at the cost of a
        // warning.
        log.warn { "Unmapped hungarian notation prefix for type: $this" }
        "x"
      }
    }
  }

  /**
   * Mutable settings; build copies them, so later changes to this builder never reach a strategy
   * already built.
   */
  data class Builder(
    var thisName: String = "this",
    var includePrefix: Boolean = true,
    var paramPrefix: String = "param",
    var localPrefix: String = "local",
    var temporaryPrefix: String = "temp",
    var prefixSeparator: String = "_",
    var hungarianPrefixSeparator: String = "_"
  ) {
    fun build() = HungarianVariableNameStrategy(copy())
  }

  override fun createLocalName(
    index: Int,
    type: Type,
    kind: BoneSymbol.Kind,
    unique: Int
  ): String {
    // The receiver always takes the fixed name, ignoring type, index and prefixes.
    if (kind == BoneSymbol.Kind.THIS)
      return config.thisName

    // The index parameter is never used; only unique distinguishes names.
    val name = if (!config.includePrefix) "$unique" else {
      val prefix = when (kind) {
        // Every kind other than PARAM, apart from THIS handled above, falls back to the local
        // prefix.
        BoneSymbol.Kind.PARAM -> config.paramPrefix
        else -> config.localPrefix
      }
      "$prefix${config.prefixSeparator}$unique"
    }

    // With defaults, an int local with unique 2 becomes "i_local_2".
    return "${type.hungarianPrefixOf()}${config.hungarianPrefixSeparator}$name"
  }

  /**
   * Temporaries follow the local-name format with the temporary prefix, e.g. "r_temp_3" for a
   * class type.
   */
  override fun createTemporaryName(type: Type, unique: Int): String {
    val name = if (!config.includePrefix) "$unique" else {
      "${config.temporaryPrefix}${config.prefixSeparator}$unique"
    }

    return "${type.hungarianPrefixOf()}${config.hungarianPrefixSeparator}$name"
  }
}
