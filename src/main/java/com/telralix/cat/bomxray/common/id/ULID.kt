/*
 * Builds a 26-character identifier from the symbol table below. The first 10 characters encode the
 * current epoch milliseconds and the last 16 come from secure random bytes. Because the width is
 * fixed and the symbols are in ascending order, identifiers from different milliseconds compare as
 * strings in time order.
 */
package com.telralix.cat.bomxray.common.id

import java.security.SecureRandom
import java.time.Instant

object ULID {
    // 32 symbols (no I, L, O, U)
    private val encoder = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    private val random = SecureRandom()

    fun generate(): String {
        val timestamp = Instant.now()
        val time = encodeTime(timestamp, 10)
        val random = encodeRandom(16)
        return time + random
    }

    private fun encodeTime(time: Instant, length: Int): String {
        var _time = time.toEpochMilli()
        val buff = StringBuilder(length)
        for (i in 0..<length) {
            // Each step takes the low 5 bits and inserts them at the front, so the most
            // significant digit ends up first; e.g. 1000 ms gives 8, then 31, so the result is
            // "00000000Z8".
            buff.insert(0, encoder[(_time % 32).toInt()])
            _time /= 32
        }
        return buff.toString()
    }

    private fun encodeRandom(length: Int): String {
        val randomBytes = ByteArray(length)
        random.nextBytes(randomBytes)
        val buff = StringBuilder(length)
        for (b in randomBytes) {
            val value = b.toInt() and 0xFF // Convert to unsigned
            val index = value % 32
            buff.append(encoder[index])
        }
        return buff.toString()
    }
}
