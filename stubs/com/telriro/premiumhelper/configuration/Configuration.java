// Stand-in for the premium helper library's configuration (com.telriro.premiumhelper.configuration),
// which is not served. Only the members app code calls.
package com.telriro.premiumhelper.configuration;

public final class Configuration {

    /** How interstitial capping counts time: GLOBAL spans every ad placement of the app. */
    public enum CappingType {
        GLOBAL
    }
}
