package com.telralix.cat.bomxray.common.concurrent

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Causes the current thread to wait until the latch has counted down to
 * zero, unless the thread is interrupted, or the specified timeout
 * [elapses][duration].
 *
 * The duration is converted to milliseconds before waiting.
 *
 * If the count reaches zero then the method returns with the value `true`.
 *
 * If the specified waiting time elapses then the value `false` is returned.
 */
infix fun CountDownLatch.await(duration: Duration): Boolean {
    // Duration.toLong truncates toward zero, so a sub-millisecond timeout such as 500 microseconds
    // becomes 0 and the wait returns immediately unless the count is already zero.
    val millis = duration.toLong(DurationUnit.MILLISECONDS)
    return await(millis, TimeUnit.MILLISECONDS)
}
