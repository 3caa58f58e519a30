package com.midador.chorditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.b_2;

import app.player.Settings;
import app.ui.AdsInitCallback;
import app.ui.AppInfoUpdateTask;
import app.ui.ConsentResultCallback;
import app.ui.PurchaseLauncher;

import c3.s_2;

import h2.m_2;

import j3.h3_2;

import java.util.ArrayList;

import k4.k40;

import p4.e1_2;
import p4.g0_2;
import p4.i1_2;
import p4.j1_2;
import p4.t_2;

import q1.r_2;

/**
 * Shows app info, links and the premium purchase; receives billing callbacks and dispatches every
 * row click by view id.
 */
public class AppInfoActivity extends f.h_2
        implements BillingManager.BillingCallback, View.OnClickListener {
    public final static int FLAG_NONE = 0;
    public BillingManager billingHelper;
    /**
     * Set when a purchase flow starts and cleared in onResume; while true, further purchase clicks
     * are ignored.
     */
    public boolean purchasePending;

    // 프리미엄 상태 결정
    @Override
    public final void onBillingReady() {
        refreshConsent(this.billingHelper.premiumOwned);
    }

    public final void refreshConsent(boolean premiumOwned) {
        Settings settings = Settings.getInstance(getApplicationContext());
        // 이전 프리미엄 상태
        boolean consentNeeded = Settings.isPremium();
        // The previous value must be read before this call overwrites it, because the ad check
        // below compares old and new states.
        Settings.setPremium(premiumOwned);
        // 액티비티에 변화 적용
        {
            (new Handler(Looper.getMainLooper())).post(new AppInfoUpdateTask(this, premiumOwned, settings));
            // 광고 제공권이 부여된 경우에만 광고를 초기화한다
            if(consentNeeded != premiumOwned && !premiumOwned){
                // Reached only when premium was true before and is false now; then ads start only
                // if canAd is stored or canInitAds allows it.
                if(Settings.prefs.getBoolean("canAd", false) || Settings.canInitAds()) {
                    androidx.activity.n.d(getApplicationContext(), new AdsInitCallback(this));
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.layout_privacy_opt) {
            Settings.getInstance(getApplicationContext());
            boolean consent = Settings.prefs.getBoolean("canAd", false);
            final AppInfoActivity act = this;
            Context applicationContext = getApplicationContext();
            // The shared ConsentManager is built from the application context, which outlives this
            // activity.
            if (ConsentManager.instance == null) {
                ConsentManager.instance = new ConsentManager(applicationContext);
            }
            ConsentManager cm;
            cm = ConsentManager.instance;
            // The callback keeps the canAd value read before any form is shown.
            ConsentResultCallback callback = new ConsentResultCallback(act, cm, consent);
            // 개인정보 옵션 양식을 표시하거나, 정보가 없으면 갱신을 다시 요청한다.
            p4.n formManager = t_2.a(this).c();
            g0_2.a();
            e1_2 consentInfo = t_2.a(this).b();
            Handler handler;
            Runnable runnable;
            if (consentInfo == null) {
                handler = g0_2.a;
                runnable = new s_2(1, callback);
            } else {
                // With nothing in c.c and a() not 2, one retry request starts only if an update
                // was already called and no retry is running; otherwise a warning is logged.
                if (consentInfo.c.c.get() == null && consentInfo.a() != 2) {
                    g0_2.a.post(new h3_2(3, callback));
                    boolean updateCalled;
                    // Flag f is read under lock d and flag g under lock e.
                    synchronized (consentInfo.d) {
                        updateCalled = consentInfo.f;
                    }
                    if (updateCalled) {
                        boolean retrying;
                        synchronized (consentInfo.e) {
                            retrying = consentInfo.g;
                        }
                        if (!retrying) {
                            // g is set before the request is queued, so a second click while it
                            // runs falls through to the warning.
                            synchronized (consentInfo.e) {
                                consentInfo.g = true;
                            }
                            j1_2 requester = consentInfo.b;
                            h6.f_2 parameters = consentInfo.h;
                            r_2 successCallback = new r_2(consentInfo);
                            m4.k_2 failureCallback = new m4.k_2(consentInfo);
                            requester.c.execute(new i1_2(requester, this, parameters, successCallback, failureCallback));
                            return;
                        }
                    }
                    boolean updateCalledNow;
                    // The flags are read again for the log and may differ from the values tested
                    // above.
                    synchronized (consentInfo.d) {
                        updateCalledNow = consentInfo.f;
                    }
                    boolean retryingNow;
                    synchronized (consentInfo.e) {
                        retryingNow = consentInfo.g;
                    }
                    Log.w("UserMessagingPlatform",
                            "Retry request is not executed. consentInfoUpdateHasBeenCalled=" + updateCalledNow
                            + ", retryRequestIsInProgress=" + retryingNow);
                    return;
                }
                if (consentInfo.a() == 2) {
                    handler = g0_2.a;
                    runnable = new l3.e_2(2, callback);
                } else {
                    // A cached form is shown at once and formManager.b then runs the follow-up
                    // task; without one, l3.f_2 is posted instead.
                    h6.b_2 form = (h6.b_2) formManager.d.get();
                    if (form != null) {
                        form.a(this, callback);
                        formManager.b.execute(new k40(7, formManager));
                        return;
                    }
                    handler = g0_2.a;
                    runnable = new l3.f_2(8, callback);
                }
            }
            handler.post(runnable);
            return;
        } if (v.getId() == R.id.layout_mail) {
            String subject = getString(R.string.app_name) + "(81) : ";
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {"help@appmaker.example"});
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, null));
            return;
        } if (v.getId() == R.id.layout_share) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.midador.chorditor");
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, null));
            return;
        } if (v.getId() == R.id.layout_rate) {
            // Tries the Play Store app first; if no activity handles that package, the same URL
            // opens in any viewer.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.midador.chorditor"));
                i.setPackage("com.android.vending");
                startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.midador.chorditor");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return;
        } if(v.getId() == R.id.layout_home) {
            Uri uri = Uri.parse(getString(R.string.home_url));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        } if(v.getId() == R.id.layout_manual) {
            Uri uri = Uri.parse("http://www.appmaker.example/user-guide.html");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        } if(v.getId() == R.id.layout_purchase) {
            BillingManager helper = this.billingHelper;
            // Skipped when premium is already owned or a purchase is pending; the pending flag
            // stays set until onResume.
            if(!helper.premiumOwned && !purchasePending) {
                purchasePending = true;
                com.android.billingclient.api.a_2 client = helper.billingClient;
                com.android.billingclient.api.e_2 params = helper.queryParams;
                PurchaseLauncher launcher = new PurchaseLauncher(helper, this);
                com.android.billingclient.api.c_2 result;
                ArrayList list;
                // When the client is not ready, f_2.j is logged and handed to the launcher with an
                // empty list.
                if (!client.s()) {
                    m_2 logger = client.l;
                    result = com.android.billingclient.api.f_2.j;
                    logger.a(a0.a_2.p(2, 7, result));
                    list = new ArrayList<>();
                } else {
                    if (client.v) {
                        // y gets a 30000 ms (30 s) timeout; if it returns null, the error from v()
                        // is logged and delivered right away with an empty list.
                        if (client.y(new h2.r_2(client, params, launcher), 30000L, new h2.s_2(client, 0, launcher), client.t()) == null) {
                            com.android.billingclient.api.c_2 error = client.v();
                            client.l.a(a0.a_2.p(25, 7, error));
                            launcher.a(error, new ArrayList<>());
                        }
                        return;
                    }
                    // Without v the query is unsupported: f_2.o is logged and sent to the launcher
                    // with an empty list.
                    r4.u_2.e("BillingClient", "Querying product details is not supported.");
                    m_2 logger = client.l;
                    result = com.android.billingclient.api.f_2.o;
                    logger.a(a0.a_2.p(20, 7, result));
                    list = new ArrayList<>();
                }
                launcher.a(result, list);
                return;
            }
            return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        TextView tvVer = (TextView)findViewById(R.id.tv_version);
        tvVer.setText(getString(R.string.ver_x, "2.5.16"));
        {
            Settings.getInstance(getApplicationContext());
            boolean consent = Settings.isPremium();
            boolean privacy = Settings.prefs.getBoolean("privOpt", false);
            this.updatePrivacyOptionVisibility(consent, privacy);
        }
        findViewById(R.id.layout_privacy_opt).setOnClickListener(this);
        findViewById(R.id.layout_mail).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_rate).setOnClickListener(this);
        findViewById(R.id.layout_home).setOnClickListener(this);
        findViewById(R.id.layout_manual).setOnClickListener(this);
        findViewById(R.id.layout_purchase).setOnClickListener(this);

        // One BillingManager is shared across activity instances and created on first use.
        if (BillingManager.instance == null) {
            BillingManager.instance = new BillingManager();
        }
        this.billingHelper = BillingManager.instance;
        this.billingHelper.startConnection(this, this);
    }

    @Override
    public final void onDestroy() {
        // The shared manager outlives this activity, so its callback is cleared to stop calls into
        // a destroyed activity.
        this.billingHelper.callback = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        // Returning from the purchase flow clears the flag every time; the dialog appears only if
        // premium is now owned.
        if(this.purchasePending) {
            this.purchasePending = false;
            if (billingHelper.premiumOwned) {
                b_2.a_2 adb = new b_2.a_2(this);
                View v = getLayoutInflater().inflate(R.layout.dlg_purchased, null);
                adb.c(android.R.string.ok, null);
                b_2 ad = adb.a();
                ad.h(v);
                ad.show();
            }
        }
        super.onResume();
    }

    @Override
    public final void onBillingError(String debugMessage, int responseCode) {
        // e.g. debugMessage "x" and code 3 show "x : 3".
        String msg = debugMessage + " : " +responseCode;
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onPurchaseAcknowledged() {
        refreshConsent(this.billingHelper.premiumOwned);
    }

    /**
     * Row and divider are visible only when consent is false and privacy is true; every other
     * combination hides both.
     */
    public final void updatePrivacyOptionVisibility(boolean consent, boolean privacy) {
        View layout = findViewById(R.id.layout_privacy_opt);
        View divider = findViewById(R.id.divider_privacy_opt);
        if (consent) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(privacy ? View.VISIBLE : View.GONE);
        }
        divider.setVisibility(!consent && privacy ? View.VISIBLE : View.GONE);

    }

    @Override
    public final void onBackPressed() {
        // Intercept the back button when premium is owned
        Settings.getInstance(getApplicationContext());
        boolean consent = Settings.isPremium();
        // The caller gets RESULT_OK with from=1007 instead of the default back handling.
        if(consent) {
            Intent i = new Intent();
            i.putExtra("from", 1007);
            setResult(Activity.RESULT_OK, i);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
