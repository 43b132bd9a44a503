/*
 * Classifies operations by how many operands they take, with separate kinds for copies and
 * returns.
 */
package com.telralix.cat.bomxray.asm.instruction

enum class OperationKind(val description: String) {
    NOARG("no-arg"),
    COPY("copy"),
    UNARY("unary"),
    BINARY("binary"),
    TERNARY("ternary"),
    NARY("n-ary"),
    RETURN("return")
}
