/*
 * Success handler for the toto config load that ignores the loaded value, ends timing, updates the
 * capping and saves the current epoch-millisecond time.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

internal class TotoConfigUpdated(private val helper: PremiumHelper) : (Any) -> Unit {
    override fun invoke(it: Any) {
        StartupPerformanceTracker.getInstance().onTotoInitializationEnd()
        helper.totoConfigCapping.update()
        helper.preferences.set("toto_get_config_timestamp", System.currentTimeMillis())
    }
}
