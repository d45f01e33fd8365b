// Stand-in for the premium helper library's rate dialog settings, which is not served. Only the
// members app code calls.
package com.telriro.premiumhelper.configuration;

public final class RateDialogConfiguration {

    private final String storePackageName;

    private RateDialogConfiguration(String storePackageName) {
        this.storePackageName = storePackageName;
    }

    public static final class Builder {
        private String storePackageName;

        /** The package whose store page the rate dialog opens. */
        public Builder storePackageName(String packageName) {
            storePackageName = packageName;
            return this;
        }

        public RateDialogConfiguration build() {
            return new RateDialogConfiguration(storePackageName);
        }
    }
}
