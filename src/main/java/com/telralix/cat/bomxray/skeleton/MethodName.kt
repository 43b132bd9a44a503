/*
 * Method name wrapper; equality compares only the wrapped string.
 */
package com.telralix.cat.bomxray.skeleton

data class MethodName(override val name: String) : MemberName
