/*
 * Block passed to the capping as the alternative to the toto config load; it logs the skip and
 * marks the tracker as capped.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

internal class TotoConfigCappedSkip(private val helper: PremiumHelper) : suspend () -> Unit {
    override suspend fun invoke(): Unit {
        helper.log.d("Toto configuration skipped due to capping")
        StartupPerformanceTracker.getInstance().setTotoConfigCapped(true)
    }
}
