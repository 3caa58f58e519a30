/*
 * Drives the splash screen through Handler messages. Message 1000 is a progress tick. Unless the
 * screen is exiting or paused, a tick holds at consent status 2 while not loading, saves the root
 * view's size once, and adds progressTarget to progress. It then either schedules another tick or,
 * once progress passes the bar's maximum, starts MainActivity or runs the consent check. Message
 * 1001 stores whether ads and privacy options apply, initializes the ad SDK at most once, and
 * schedules the next tick.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.player.Settings;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;

import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;
import com.midador.chorditor.SplashActivity;

public final class SplashHandler implements Handler.Callback {
    public final SplashActivity activity;
    public SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean handleMessage(Message msg) {
        SplashActivity activity = this.activity;

        switch (msg.what) {
            case 1000: {
                // Breaking here schedules no further tick, so the loop stops while the activity is
                // exiting or not resumed.
                if (activity.exiting || !activity.resumed) break;

                if (activity.consentManager != null) {
                    // Until an update has answered, the status counts as 0.
                    int status = activity.consentManager.consentInfo.getConsentStatus();
                    // Returning without scheduleNext stalls the loop until something else
                    // schedules a tick.
                    if (status == 2 && !activity.loading) {
                        return true;
                    }
                }

                if (!activity.assetsCopied) {
                    View rv = activity.findViewById(R.id.root_view);
                    int w = rv.getWidth();
                    int h = rv.getHeight();
                    // The size is saved only once layout has given the root view a nonzero width
                    // and height. Until then it is tried again on each tick.
                    if (w > 0 && h > 0) {
                        activity.assetsCopied = true;
                        SharedPreferences.Editor editor = Settings.prefs.edit();
                        editor.putInt("v_w", w);
                        editor.apply();
                        SharedPreferences.Editor editor2 = Settings.prefs.edit();
                        editor2.putInt("v_h", h);
                        editor2.apply();
                    }
                }
                // Example: with a bar maximum of 100 and progressTarget 5, starting from 0, the
                // 21st tick reaches 105 and takes the branch below.
                activity.progress += activity.progressTarget;
                if (activity.progress > activity.progressBar.getMax()) {
                    // A negative nextScreen sends the first overflow to the consent check, which
                    // sets nextScreen. A later overflow opens MainActivity. Neither path schedules
                    // a tick.
                    if (activity.nextScreen > -1) {
                        // Setting ready keeps MainActivity from being started twice.
                        if (!activity.ready && activity.resumed) {
                            activity.ready = true;
                            if (activity.exitDialog != null && activity.exitDialog.isShowing()) {
                                activity.exitDialog.dismiss();
                            }
                            activity.exitDialog = null;
                            Intent intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        boolean openEditor = activity.settings.shouldOpenEditor();
                        activity.nextScreen = activity.settings.shouldOpenEditor() ? 1 : 0;
                        activity.checkConsentAndInit(openEditor);
                    }
                } else {
                    // 広告がロード済みの場合は進捗を終盤まで進める
                    if (activity.stopped && activity.pendingAd != null
                            && activity.adShown
                            && activity.pendingAd.interstitialAd != null
                            && activity.progress > 20) {
                        // Reached only when ads are allowed, an interstitial is loaded and
                        // progress is past 20. Clearing adShown stops this branch from running
                        // again. The bar shows the current value, progress jumps to 5 below the
                        // maximum, and SplashAdRunnable is posted on the main looper without
                        // scheduling a tick.
                        activity.adShown = false;
                        activity.progressBar.setProgress(activity.progress);
                        activity.progress = activity.progressBar.getMax() - 5;
                        Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.post(new SplashAdRunnable(activity));
                        return true;
                    }
                    activity.progressBar.setProgress(activity.progress);
                    activity.scheduleNext();
                }
                break;
            }
            case 1001: {
                int status = activity.consentManager.consentInfo.getConsentStatus();
                // Only statuses 1 and 3 count as allowing ads. Status 0 and status 2 do not.
                boolean canAds = status == 1 || status == 3;
                boolean privacyOption = activity.consentManager.consentInfo.getPrivacyOptionsRequirementStatus()
                        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;

                // The two flags are written with separate editors, and apply saves each one to
                // disk asynchronously.
                SharedPreferences.Editor editor = Settings.prefs.edit();
                editor.putBoolean("privOpt", privacyOption);
                editor.apply();
                SharedPreferences.Editor editor2 = Settings.prefs.edit();
                editor2.putBoolean("canAd", canAds);
                editor2.apply();

                boolean proMigrated = false;
                if (!canAds) {
                    // isProMigrated is checked only when consent does not allow ads. Otherwise it
                    // stays false.
                    proMigrated = activity.settings.isProMigrated();
                }

                activity.stopped = canAds || proMigrated;

                // getAndSet allows one initialization attempt per activity. If stopped is false on
                // that first message, the flag is still used up, so a later consent message will
                // not initialize the SDK.
                if (!activity.adsInitialized.getAndSet(true)) {
                    if (activity.stopped) {
                        MobileAds.initialize(activity.getApplicationContext(),
                                new SplashAdInit(activity));
                    }
                }
                activity.scheduleNext();
                break;
            }
        }

        return true;
    }
}
