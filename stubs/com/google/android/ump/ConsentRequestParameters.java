// Stand-in for the User Messaging Platform SDK class of the same name (the SDK is served by no registry here).
package com.google.android.ump;

/** Stand-in: the parameters of a consent information update. */
public final class ConsentRequestParameters {

    ConsentRequestParameters(Builder builder) {}

    public static final class Builder {
        public Builder() {}

        /**
         * Dropped here; the SDK keeps it.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
