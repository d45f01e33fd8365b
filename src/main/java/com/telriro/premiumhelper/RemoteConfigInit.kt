/*
 * Startup block that initializes remote config with the application and the debug flag, returning
 * whatever that init call yields.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.CoroutineScope

/**
 * Block for remote config initialization
 */
private class RemoteConfigInit(private val helper: PremiumHelper) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        return helper.remoteConfig.init(helper.application, helper.configuration.isDebugMode)
    }
}
