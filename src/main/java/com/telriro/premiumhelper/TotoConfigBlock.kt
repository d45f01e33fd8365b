/*
 * Startup block that, when toto is enabled, hands the toto capping a load block and a skip block;
 * otherwise it records a disabled result.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import kotlinx.coroutines.CoroutineScope

private class TotoConfigBlock(private val helper: PremiumHelper) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        if (helper.configuration.isTotoEnabled) {
            helper.totoConfigCapping.runWithCapping(
                TotoConfigLoad(helper),
                TotoConfigCappedSkip(helper)
            )
        } else {
            // Records the result without touching the capping.
            StartupPerformanceTracker.getInstance().setTotoConfigResult("disabled")
        }
    }
}
