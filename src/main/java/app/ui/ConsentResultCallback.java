/*
 * Handles the dismissal of a User Messaging Platform consent form shown from AppInfoActivity. On
 * error it only shows the error message as a long toast and stores nothing. On success it records
 * in Settings.preferences that the form was handled, whether ads may run and whether privacy
 * options are required, then refreshes the privacy row. Unless skipAdPrompt is set, it also starts
 * the Mobile Ads SDK with an AdsInitCallback so an interstitial gets loaded.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.player.Settings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.midador.chorditor.AppInfoActivity;
import com.midador.chorditor.ConsentManager;

public final class ConsentResultCallback implements ConsentForm.OnConsentFormDismissedListener {

    public final AppInfoActivity activity;
    public final ConsentManager consentHelper;
    public final boolean skipAdPrompt;

    @Override
    public void onConsentFormDismissed(FormError result) {
        AppInfoActivity activity = this.activity;
        ConsentManager consentHelper = this.consentHelper;
        boolean skipAdPrompt = this.skipAdPrompt;
        int flag = AppInfoActivity.FLAG_NONE;
        if (result != null) {
            activity.getClass();
            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Settings.getInstance(activity.getApplicationContext()).getClass();
            SharedPreferences.Editor editor = Settings.preferences.edit();
            // "consent" is set true after any error-free dismissal, whatever the user chose in the
            // form.
            editor.putBoolean("consent", true);
            editor.apply();
            // Until an update has answered, the status counts as 0, which disallows ads.
            int status = consentHelper.consentInfo.getConsentStatus();
            // Status 1 or 3 stores canAd true; for example, status 2 stores false.
            boolean canAd = status == 1 || status == 3;
            SharedPreferences.Editor prefsEditor = Settings.preferences.edit();
            prefsEditor.putBoolean("canAd", canAd);
            prefsEditor.apply();
            // privOpt is true only when the privacy options are REQUIRED.
            boolean privacyRequired = consentHelper.consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
            SharedPreferences.Editor editor2 = Settings.preferences.edit();
            editor2.putBoolean("privOpt", privacyRequired);
            editor2.apply();
            // The privacy row is updated here only when they aren't REQUIRED.
            if (!(consentHelper.consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)) {
                // In this case the row's visibility comes from Settings.isPrivacyOptionRequired(),
                // with false passed as the saved flag; in the REQUIRED case this branch leaves the
                // row as it is.
                boolean required = Settings.isPrivacyOptionRequired();
                activity.updatePrivacyOptionVisibility(required, false);
            }
            if (!skipAdPrompt) {
                // The status is read again instead of reusing canAd, with the same 1-or-3 rule
                // deciding whether the SDK is started.
                int adStatus = consentHelper.consentInfo.getConsentStatus();
                boolean canShowAds = adStatus == 1 || adStatus == 3;
                if (canShowAds) {
                    Context appContext = activity.getApplicationContext();
                    MobileAds.initialize(appContext, new AdsInitCallback(activity));
                }
            }
        }
    }

    public ConsentResultCallback(AppInfoActivity activity, ConsentManager consentHelper, boolean skipAdPrompt) {
        this.activity = activity;
        this.consentHelper = consentHelper;
        this.skipAdPrompt = skipAdPrompt;
    }
}
