package com.telralix.cat.bomxray.javascript.callflow.signature

/**
 * Pairs every element of [c1] with every element of [c2].
 */
fun <T, U> cartesianProduct(c1: Collection<T>, c2: Collection<U>): List<Pair<T, U>> =
    c1.flatMap { lhsElem: T ->
        c2.map { rhsElem: U ->
            lhsElem to rhsElem
        }
    }
