/*
 * Holds the sentinel value meaning step concurrency is not limited.
 */
@file:JvmName("StepPipelineKt")

package com.telralix.cat.bomxray.common.step

const val CONCURRENCY_UNLIMITED = -1
