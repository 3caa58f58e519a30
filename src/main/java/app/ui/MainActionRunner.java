/*
 * One class serves three callbacks, and the meaning of its two stored objects depends on which
 * callback runs. On a consent info update it asks the platform to show the consent form if one is
 * required. As an action it opens the sheet screen for a folder. As an ad fallback it records the
 * current time as the last ad time and then runs the pending action.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.player.Settings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.midador.chorditor.ConsentManager;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.SheetActivity;

/**
 * Serves three callback types. context and value are untyped, and each method casts them to its own
 * expected types. A mismatched pair fails with ClassCastException, so build each instance for one
 * use.
 */
public final class MainActionRunner implements ConsentInformation.OnConsentInfoUpdateSuccessListener, MainActivity.AdFallback, MainActivity.ActionCallback {
    public final Object context;
    public final Object value;

    public MainActionRunner(Object obj, Object obj2) {
        this.context = obj;
        this.value = obj2;
    }

    @Override // ConsentInformation.OnConsentInfoUpdateSuccessListener
    public final void onConsentInfoUpdateSuccess() {
        Activity activity = (Activity) this.context;
        ConsentManager.ConsentCallback action = (ConsentManager.ConsentCallback) this.value;
        // The consent callback is wrapped so it can be passed to the form loader, which decides
        // whether any form is shown.
        ConsentCallback consentCallbackWrapper = new ConsentCallback(action);
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, consentCallbackWrapper);
    }

    @Override // com.midador.chorditor.MainActivity.ActionCallback
    public final void proceed() {
        MainActivity activity = (MainActivity) this.context;
        // Here value must be the folder path String that is sent as the folder extra.
        String savePath = (String) this.value;
        int i = MainActivity.defaultFlag;
        activity.getClass();
        Intent intent = new Intent(activity, (Class<?>) SheetActivity.class);
        intent.putExtra("folder", savePath);
        activity.activityLauncher.launch(intent);
    }

    @Override // com.midador.chorditor.MainActivity.AdFallback
    public final void onFallback() {
        MainActivity activity = (MainActivity) this.context;
        MainActivity.ActionCallback action = (MainActivity.ActionCallback) this.value;
        Settings settings = activity.settings;
        long currentTime = System.currentTimeMillis();
        settings.getClass();
        // The timestamp is stored before the pending action runs, so the action already sees the
        // new last-ad time.
        Settings.setLastAdTime(currentTime);
        // A null action is accepted, and then only the timestamp is recorded.
        if (action != null) {
            action.proceed();
        }
    }
}
