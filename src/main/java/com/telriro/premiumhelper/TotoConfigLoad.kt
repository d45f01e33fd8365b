/*
 * Starts the tracker's toto timing, fetches the toto config and routes the result to the success
 * or error handler.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.onError
import com.telriro.premiumhelper.util.onSuccess

internal class TotoConfigLoad(private val helper: PremiumHelper) : suspend () -> Unit {
    override suspend fun invoke(): Unit {
        StartupPerformanceTracker.getInstance().onTotoInitializationStart()
        // Both handlers end the timing started above.
        helper.totoFeature.getConfig()
            .onSuccess(TotoConfigUpdated(helper))
            .onError(TotoConfigFailed)
    }
}
