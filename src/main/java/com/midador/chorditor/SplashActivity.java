/*
 * Records first-run, ad and review timestamps and the version code in preferences, and copies the
 * bundled chord.db and prg.db into database storage when needed. It then connects to billing and
 * schedules message 1000 for SplashHandler. Billing results set nextScreen and post
 * SplashRetryRunnable or SplashLaunchRunnable. checkConsentAndInit runs its body once per
 * activity; without stored consent it initialises mobile ads and requests a consent update, whose
 * result goes to ConsentFormCallback. Back press asks for exit confirmation.
 */
package com.midador.chorditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.ui.DialogClickDispatcher;
import app.ui.MainActionRunner;
import app.ui.SplashCallback;
import app.ui.SplashExitDialogListener;
import app.ui.SplashHandler;
import app.ui.SplashInitCallback;
import app.ui.SplashLaunchRunnable;
import app.ui.SplashRetryRunnable;

import app.consent.ConsentFormCallback;

import app.data.ChordDbHelper;

import app.player.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentRequestParameters;

/**
 * Launch screen: prepares preferences and databases, connects to billing and
 * requests ad consent before moving on.
 */
public class SplashActivity extends AppCompatActivity implements BillingManager.BillingCallback {

    public BillingManager adManager;
    public InterstitialManager pendingAd;
    public ConsentManager consentManager;
    public Settings settings;
    public static final int STATE_IDLE = 0;
    public ProgressBar progressBar;
    public int progress;
    /**
     * Starts at 1 and is raised to 20 in checkConsentAndInit when consent was already given.
     */
    public int progressTarget = 1;
    /**
     * -1 until a billing result sets it to 1 or 0.
     */
    public int nextScreen;
    public boolean loading = false;
    public boolean stopped = false;
    public boolean resumed = false;

    /**
     * Ensures the body of checkConsentAndInit runs only once, even if it is called again.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public boolean assetsCopied;
    public boolean adShown;
    public boolean ready;
    public boolean exiting;
    /**
     * Runs on the main looper, and SplashHandler receives this activity to act on its messages.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new SplashHandler(this));

    public AlertDialog exitDialog;
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        settings = Settings.getInstance(getApplicationContext());
        long now = System.currentTimeMillis();
        long fstRun = Settings.pref.getLong("fst_run", -1L);
        // Rewrites the timestamp when it is missing (-1) or later than now, as happens after the
        // clock is set back.
        if (fstRun == -1 || fstRun > now) {
            SharedPreferences.Editor editor = Settings.pref.edit();
            editor.putLong("fst_run", now);
            editor.apply();
        }
        long iadts = Settings.pref.getLong("iadts", -1L);
        if (iadts <= 0 || iadts > now) {
            settings.markIadTs(now);
        }

        long reviewts = Settings.pref.getLong("reviewts", -1L);
        if (reviewts <= 0 || reviewts > now) {
            SharedPreferences.Editor editor = Settings.pref.edit();
            editor.putLong("reviewts", now);
            editor.apply();
        }

        Settings.pref.getInt("vc_2", -1);
        int curVC = Settings.pref.getInt("vc_2", -1);

        // after an update, keep the previous version code and store the current one
        SharedPreferences.Editor ed = Settings.pref.edit();
        // For example, a stored 75 writes vc_1 = 75 and vc_2 = 81, and a fresh install writes vc_1
        // = -1. A stored 81 writes nothing.
        if (curVC < 81) {
            ed.putInt("vc_1", curVC);
            ed.putInt("vc_2", 81);
            ed.apply();
        }

        File file = getDatabasePath("chord.db");
        if (file == null || !file.exists()) {
            // The helper is closed before the copy is written over the database path.
            ChordDbHelper.getInstance(getApplicationContext()).close();
            copyAsset("chord.db");
        }

        // If the copy fails, the flag is stored as -1, so the next launch copies again.
        if (Settings.pref.getInt("prgDBver", -1) < 1) {
            copyAsset("prg.db");
            SharedPreferences.Editor prgEditor = Settings.pref.edit();
            // The flag is stored only when the copy left a prg.db in place.
            prgEditor.putInt("prgDBver", getDatabasePath("prg.db").exists() ? 1 : -1);
            prgEditor.apply();
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // SRC_IN tints the progress drawable cyan while keeping its shape.
        progressBar.getProgressDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);

        nextScreen = -1;
        // The BillingManager is shared through its static instance and is created on first launch
        // only.
        if (BillingManager.instance == null) {
            BillingManager.instance = new BillingManager();
        }
        adManager = BillingManager.instance;
        adManager.startConnection(this, this);
        scheduleNext();
    }

    /**
     * Overwrites the database file with the bundled asset of the same name. An IOException is only
     * printed, and the partial file is removed, so that a later launch copies the asset again.
     */
    public final void copyAsset(String dbFile) {
        File file = getDatabasePath(dbFile);
        try (InputStream in = getAssets().open(dbFile);
             OutputStream out = new FileOutputStream(file.getPath())) {

            // Copies in 1 KiB chunks until read returns 0 or -1. try-with-resources also closes
            // both streams when an exception is thrown.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    @Override
    public final void onPurchaseAcknowledged() {

    }

    public final void checkConsentAndInit(boolean isConsent) {
        // getAndSet returns the previous value, so every call after the first returns here.
        if (started.getAndSet(true)) return;
        settings.setConsent(isConsent);
        if (isConsent) {
            // When consent was already given, the consent request is skipped and only the progress
            // target and the next step change.
            progressTarget = 20;
            scheduleNext();
        } else {
            MobileAds.initialize(getApplicationContext(), new SplashInitCallback());
            Context applicationContext = getApplicationContext();
            if (ConsentManager.instance == null) {
                ConsentManager.instance = new ConsentManager(applicationContext);
            }
            ConsentManager manager = ConsentManager.instance;
            consentManager = manager;

            // request a consent information update
            ConsentFormCallback callback = new ConsentFormCallback(this);
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            MainActionRunner onSuccess = new MainActionRunner(this, callback);
            SplashCallback onFailure = new SplashCallback(callback);
            // Its result arrives later through onSuccess or onFailure, not before the checks below.
            manager.consentInfo.requestConsentInfoUpdate(this, params, onSuccess, onFailure);

            // ads may be shown when the stored consent status is 3 or 1
            boolean canShowAds = true;
            ConsentManager current = consentManager;
            // Status reads as 0 before any update. Only a stored status of 3 or 1 sends message 1001
            // right away.
            if (current.consentInfo.getConsentStatus() != 3) {
                if (current.consentInfo.getConsentStatus() != 1) {
                    canShowAds = false;
                }
            }
            if (canShowAds) {
                handler.sendEmptyMessage(1001);
            }
        }
    }

    public final void scheduleNext() {
        // Keeps at most one pending message 1000, so the calls from onCreate and onResume do not
        // queue two; it fires after 100 ms.
        if (!handler.hasMessages(1000)) {
            handler.sendEmptyMessageDelayed(1000, 100);
        }
    }

    @Override
    public final void onBillingReady() {
        // Clearing the callback detaches this activity from the shared BillingManager before
        // moving on.
        adManager.callback = null;
        nextScreen = adManager.premiumOwned ? 1 : 0;
        // 개발자 유료버전 확인
        if (Settings.pref.getBoolean("developer", false)) {
            nextScreen = 0;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new SplashRetryRunnable(this), 50);
    }

    @Override
    public final void onBillingError(String operation, int rc) {
        adManager.callback = null;
        // The toast shows the operation name directly followed by the result code.
        Toast.makeText(this, operation + rc, Toast.LENGTH_LONG).show();
        // Without a billing result, free access in settings decides between screens 1 and 0.
        nextScreen = settings.hasFreeAccess() ? 1 : 0;
        new Handler(Looper.getMainLooper()).postDelayed(new SplashLaunchRunnable(this), 50);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Scheduling again on resume restarts the message 1000 step if no such message is pending.
        scheduleNext();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onBackPressed() {
        // Any dialog already showing is dismissed first. OK goes to SplashExitDialogListener,
        // while both cancel and a back-press cancel go to DialogClickDispatcher with code 1.
        exiting = true;
        if (exitDialog != null && exitDialog.isShowing())
            exitDialog.dismiss();
        exitDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.exit);
        builder.setMessage(getString(R.string.confirm_exit));
        builder.setPositiveButton(android.R.string.ok, new SplashExitDialogListener(this));
        builder.setNegativeButton(android.R.string.cancel, new DialogClickDispatcher(1, this));
        builder.setOnCancelListener(new DialogClickDispatcher(1, this));
        builder.create().show();
    }
}
