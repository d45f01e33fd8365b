/*
 * Startup block that loads active purchases, sets the ad manager's premium flag from them and
 * updates the purchase refresh capping, timed by the startup tracker.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.PHResult
import com.telriro.premiumhelper.util.getSuccessValue
import kotlinx.coroutines.CoroutineScope

private class PurchasesRefresh(private val helper: PremiumHelper) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        StartupPerformanceTracker.getInstance().onPurchasesStart()
        val result = helper.getActivePurchases()
        // A null or empty success value means not premium.
        helper.adManager.setPremiumStatus(!result.getSuccessValue().isNullOrEmpty())
        helper.purchaseRefreshCapping.update()
        StartupPerformanceTracker.getInstance().onPurchasesEnd()
        // Returns false for any non-success result, although the capping was still updated.
        return result is PHResult.Success
    }
}
