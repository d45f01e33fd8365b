/*
 * Error handler for the toto config load: ends the tracker's toto timing, ignores the failure and
 * leaves capping untouched.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.PHResult

internal object TotoConfigFailed : (PHResult.Failure) -> Unit {
    override fun invoke(it: PHResult.Failure) {
        StartupPerformanceTracker.getInstance().onTotoInitializationEnd()
    }
}
