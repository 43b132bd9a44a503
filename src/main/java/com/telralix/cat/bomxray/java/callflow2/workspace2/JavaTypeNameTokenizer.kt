package com.telralix.cat.bomxray.java.callflow2.workspace2

import com.telralix.cat.bomxray.java.type.JavaBooleanType
import com.telralix.cat.bomxray.java.type.JavaByteType
import com.telralix.cat.bomxray.java.type.JavaCharType
import com.telralix.cat.bomxray.java.type.JavaFloatType
import com.telralix.cat.bomxray.java.type.JavaIntType
import com.telralix.cat.bomxray.java.type.JavaLongType
import com.telralix.cat.bomxray.java.type.JavaShortType
import com.telralix.cat.bomxray.java.type.JavaVoidType

object JavaTypeNameTokenizer {
    /**
     * JavaFloatType appears twice, so only seven distinct descriptors are in this set.
     */
    private val PRIMITIVE_DESCRIPTORS = setOf(
        JavaVoidType.descriptor,
        JavaBooleanType.descriptor,
        JavaByteType.descriptor,
        JavaCharType.descriptor,
        JavaShortType.descriptor,
        JavaIntType.descriptor,
        JavaLongType.descriptor,
        JavaFloatType.descriptor,
        JavaFloatType.descriptor
    )

    /**
     * Descriptors keep their prefix ("[", "L") as one token; plain internal names are split at
     * letter/digit boundaries.
     */
    fun tokenizeClassInternalName(internalName: String) =
        if (isTypeDescriptor(internalName))
            tokenizeTypeDescriptor(internalName)
        else
            tokenizeAlphaNum(internalName)

    fun tokenizeTypeDescriptor(descriptor: String): List<String> {
        // A single character, e.g. "I", stays as one token.
        if (descriptor.length == 1) return listOf(descriptor)

        val lastIndexOfArraySymbol = descriptor.lastIndexOf("[")

        // For "[[Ljava/lang/String;" the prefix "[[L" becomes one token, followed by "java", "/",
        // "lang", "/", "String", ";".
        if (lastIndexOfArraySymbol != -1) {
            var p0 = descriptor.substring(0, lastIndexOfArraySymbol + 1)

            var p1 = descriptor.substring(lastIndexOfArraySymbol + 1)

            if (p1.startsWith("L") && p1.endsWith(";")) {
                p0 += "L"
                p1 = p1.substring(1)

                return listOf(p0) + tokenizeAlphaNum(p1)
            }

            // Arrays of primitives, e.g. "[[I", stay a single token.
            return listOf(descriptor)
        }

        if (descriptor.startsWith("L") && descriptor.endsWith(";")) {
            // The check above guarantees a leading "L", so p0 is always empty and the first token
            // is just "L".
            val p0 = descriptor.substringBefore("L")
            val p1 = descriptor.substringAfter("L")

            return listOf(p0 + "L") + tokenizeAlphaNum(p1)
        }

        return tokenizeAlphaNum(descriptor)
    }

    fun isTypeDescriptor(value: String): Boolean =
        isPrimitiveDescriptor(value) || isArrayDescriptor(value) || isClassDescriptor(value)

    fun isArrayDescriptor(value: String): Boolean =
        value.startsWith("[")

    fun isClassDescriptor(value: String): Boolean =
        value.startsWith("L") && value.endsWith(";")

    fun isPrimitiveDescriptor(value: String): Boolean =
        value.length == 1 && value in PRIMITIVE_DESCRIPTORS

    /**
     * Splits into runs of letters/digits and runs of other characters, e.g. "a/b$1" gives "a",
     * "/", "b", "$", "1".
     */
    private fun tokenizeAlphaNum(input: String): List<String> {
        val tokens = mutableListOf<String>()
        val currentToken = StringBuilder()
        var isPreviousNonAlphanumeric = false

        for (c in input) {
            if (c.isLetterOrDigit()) {
                if (isPreviousNonAlphanumeric && currentToken.isNotEmpty()) {
                    tokens.add(currentToken.toString())
                    currentToken.clear()
                }

                currentToken.append(c)

                isPreviousNonAlphanumeric = false
            } else {
                if (!isPreviousNonAlphanumeric && currentToken.isNotEmpty()) {
                    tokens.add(currentToken.toString())
                    currentToken.clear()
                }

                currentToken.append(c)

                isPreviousNonAlphanumeric = true
            }
        }

        if (currentToken.isNotEmpty()) {
            tokens.add(currentToken.toString())
        }

        return tokens
    }
}
