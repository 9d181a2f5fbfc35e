/*
 * Builds a cold flow that waits `interval` ms if nonzero, then emits the running total of
 * `timeout` forever: with timeout 1000 it emits 1000, 2000, 3000.
 */
package app.cleaner.util

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.concurrent.atomic.AtomicLong

suspend fun timerDaemon(interval: Long = 0L, timeout: Long): Flow<Long> = flow<Long> {
    val ref = AtomicLong()

    if (interval != 0L) {
        delay(interval)
    }

    while (true) {
        emit(ref.addAndGet(timeout))

        delay(timeout)
    }
}
