/*
 * Startup block that initializes the ad manager, ignoring its scope argument.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.CoroutineScope

/**
 * Block for ad manager initialization
 */
private class AdManagerInit(private val helper: PremiumHelper) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        // Passes true only when debug mode and the test-ads flag are both set.
        helper.adManager.initialize(
            helper.configuration.isDebugMode && helper.configuration.appConfig.adManagerTestAds
        )
    }
}
