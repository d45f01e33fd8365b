/*
 * Startup block that asks the helper to register its process lifecycle callbacks; the scope
 * argument is unused.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.CoroutineScope

/**
 * Block for lifecycle register
 */
private class LifecycleRegister(private val helper: PremiumHelper) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        helper.registerProcessLifecycleCallbacks()
    }
}
