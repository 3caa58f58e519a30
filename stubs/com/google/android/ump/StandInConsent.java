// Stand-in only, not part of the User Messaging Platform SDK: the state behind the stand-in consent
// information, with a hook for tests.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in ConsentInformation. An update request answers success and then reports the status
 * and privacy-options status set by {@link #answer} (NOT_REQUIRED for both by default).
 */
public final class StandInConsent implements ConsentInformation {

    static final StandInConsent INFO = new StandInConsent();

    private static int answerStatus = ConsentStatus.NOT_REQUIRED;
    private static PrivacyOptionsRequirementStatus answerPrivacy = PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    int status = ConsentStatus.UNKNOWN;
    PrivacyOptionsRequirementStatus privacy = PrivacyOptionsRequirementStatus.UNKNOWN;

    private StandInConsent() {}

    /** Test hook: what the next update requests answer; also forgets the current answer. */
    public static void answer(int consentStatus, PrivacyOptionsRequirementStatus privacyStatus) {
        answerStatus = consentStatus;
        answerPrivacy = privacyStatus;
        INFO.status = ConsentStatus.UNKNOWN;
        INFO.privacy = PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    @Override
    public int getConsentStatus() {
        return status;
    }

    @Override
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacy;
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            status = answerStatus;
            privacy = answerPrivacy;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }
}
