/*
 * Startup block that initializes the testy configuration with the application.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import kotlinx.coroutines.CoroutineScope

/**
 * Block for testy initialization
 */
private class TestyInit(private val helper: PremiumHelper) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        // The start and end marks bracket the init for timing; if init throws, the end mark is
        // skipped.
        StartupPerformanceTracker.getInstance().onTestyStart()
        helper.testyConfiguration.init(helper.application)
        StartupPerformanceTracker.getInstance().onTestyEnd()
    }
}
