package com.telralix.cat.bomxray.common.step

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Context object passed for step execution with attributes and coroutine context.
 */
interface StepContext {
    val attributes: StepAttributes

    /**
     * Dispatcher available to steps for running their coroutine work.
     */
    val dispatcher: CoroutineDispatcher
}
