package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.player.Settings;
import com.midador.chorditor.AppInfoActivity;
import com.midador.chorditor.ConsentManager;

/**
 * A non-null result means the consent step failed and only its text is shown; null means success
 * and the stored flags are rewritten.
 */
public final class ConsentResultCallback implements h6.b_2.a_2 {

    public final AppInfoActivity activity;
    public final ConsentManager consentHelper;
    public final boolean skipAdPrompt;

    @Override
    public void a(h6.g_2 result) {
        AppInfoActivity activity = this.activity;
        ConsentManager consentHelper = this.consentHelper;
        boolean skipAdPrompt = this.skipAdPrompt;
        int flag = AppInfoActivity.FLAG_NONE;
        if (result != null) {
            activity.getClass();
            Toast.makeText(activity, result.a, Toast.LENGTH_LONG).show();
        } else {
            Settings.getInstance(activity.getApplicationContext()).getClass();
            SharedPreferences.Editor editor = Settings.preferences.edit();
            // This flag is written on every null result, before the consent status is looked at.
            editor.putBoolean("consent", true);
            editor.apply();
            p4.e1_2 consentInfo = consentHelper.consentInfo;
            boolean initialized;
            // The status is read only after flag f is set, under lock d; until then it counts as
            // 0, which disallows ads.
            synchronized (consentInfo.d) {
                initialized = consentInfo.f;
            }
            int status = 0;
            if (initialized) {
                status = consentInfo.a.b.getInt("consent_status", 0);
            }
            // Only statuses 1 and 3 allow ads; 0 and any other value store canAd as false.
            boolean canAd = status == 1 || status == 3;
            SharedPreferences.Editor prefsEditor = Settings.preferences.edit();
            prefsEditor.putBoolean("canAd", canAd);
            prefsEditor.apply();
            // privOpt is true only when a() returns exactly 3.
            boolean privacyRequired = consentHelper.consentInfo.a() == 3;
            SharedPreferences.Editor editor2 = Settings.preferences.edit();
            editor2.putBoolean("privOpt", privacyRequired);
            editor2.apply();
            // The privacy row is updated here only when a() isn't 3.
            if (!(consentHelper.consentInfo.a() == 3)) {
                boolean required = Settings.isPrivacyOptionRequired();
                activity.updatePrivacyOptionVisibility(required, false);
            }
            // The status is read again rather than reusing canAd; ads are set up only when not
            // skipped and the status is 1 or 3.
            if (!skipAdPrompt) {
                p4.e1_2 consentInfo2 = consentHelper.consentInfo;
                boolean initialized2;
                synchronized (consentInfo2.d) {
                    initialized2 = consentInfo2.f;
                }
                int adStatus = 0;
                if (initialized2) {
                    adStatus = consentInfo2.a.b.getInt("consent_status", 0);
                }
                boolean canShowAds = adStatus == 1 || adStatus == 3;
                if (canShowAds) {
                    Context appContext = activity.getApplicationContext();
                    androidx.activity.n.d(appContext, new AdsInitCallback(activity));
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
