// Stand-in for the User Messaging Platform SDK class of the same name (the SDK is served by no registry here).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in: one in-memory ConsentInformation (StandInConsent). The forms show nothing: the consent
 * form, when consent is required, counts as answered (status OBTAINED); the privacy-options form
 * answers null when it is required and a FormError otherwise. Listeners are called back on the main
 * thread.
 */
public final class UserMessagingPlatform {

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return StandInConsent.INFO;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (StandInConsent.INFO.status == ConsentInformation.ConsentStatus.REQUIRED) {
                StandInConsent.INFO.status = ConsentInformation.ConsentStatus.OBTAINED;
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                StandInConsent.INFO.privacy == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                        ? null : new FormError(3, "Privacy options form is not required.")));
    }
}
