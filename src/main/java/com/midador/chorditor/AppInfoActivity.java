/*
 * Runs the app-info screen, where clickable layouts open mail, share, store rating, web pages, the
 * privacy-options form or a premium purchase, all dispatched by view id in onClick. onCreate
 * starts the shared BillingManager with this activity as callback. onBillingReady and
 * onPurchaseAcknowledged both feed the owned flag into refreshConsent, which stores it in
 * Settings, posts a UI update to the main thread and may initialize ads. purchasePending links a
 * purchase click to the next onResume, which shows a confirmation dialog if premium is now owned.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.player.Settings;
import app.ui.AdsInitCallback;
import app.ui.AppInfoUpdateTask;
import app.ui.ConsentResultCallback;
import app.ui.PurchaseLauncher;

import com.google.android.gms.ads.MobileAds;

import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;

public class AppInfoActivity extends AppCompatActivity
        implements BillingManager.BillingCallback, View.OnClickListener {
    public final static int FLAG_NONE = 0;
    /**
     * Shared instance taken from BillingManager.instance in onCreate; onClick, onResume and
     * onDestroy all dereference it without a null check.
     */
    public BillingManager billingHelper;
    /**
     * Set when a product query is launched and cleared in the next onResume; while it is set,
     * further purchase clicks are ignored.
     */
    public boolean purchasePending;

    // 프리미엄 상태 결정
    @Override
    public final void onBillingReady() {
        refreshConsent(this.billingHelper.premiumOwned);
    }

    /**
     * Stores the new premium flag and compares it with the stored one. Ads are initialized only on
     * a change from premium to not premium. Example: stored true and new false may init ads, while
     * stored false and new false do nothing.
     */
    public final void refreshConsent(boolean premiumOwned) {
        Settings settings = Settings.getInstance(getApplicationContext());
        // 이전 프리미엄 상태
        boolean consentNeeded = Settings.isPremium();
        Settings.setPremium(premiumOwned);
        // 액티비티에 변화 적용
        {
            (new Handler(Looper.getMainLooper())).post(new AppInfoUpdateTask(this, premiumOwned, settings));
            // 광고 제공권이 부여된 경우에만 광고를 초기화한다
            if(consentNeeded != premiumOwned && !premiumOwned){
                // Either the stored canAd preference or Settings.canInitAds() is enough to allow
                // the initialization.
                if(Settings.prefs.getBoolean("canAd", false) || Settings.canInitAds()) {
                    MobileAds.initialize(getApplicationContext(), new AdsInitCallback(this));
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Each branch returns, so one click runs at most one action; an id that matches no branch
        // does nothing.
        if (v.getId() == R.id.layout_privacy_opt) {
            Settings.getInstance(getApplicationContext());
            boolean consent = Settings.prefs.getBoolean("canAd", false);
            final AppInfoActivity act = this;
            Context applicationContext = getApplicationContext();
            // Creates the ConsentManager singleton lazily with the application context, so it is
            // not tied to this activity.
            if (ConsentManager.instance == null) {
                ConsentManager.instance = new ConsentManager(applicationContext);
            }
            ConsentManager cm;
            cm = ConsentManager.instance;
            ConsentResultCallback callback = new ConsentResultCallback(act, cm, consent);
            // 개인정보 옵션 양식을 표시하거나, 정보가 없으면 갱신을 다시 요청한다.
            UserMessagingPlatform.showPrivacyOptionsForm(this, callback);
            return;
        } if (v.getId() == R.id.layout_mail) {
            String subject = getString(R.string.app_name) + "(81) : ";
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {"help@appmaker.example"});
            i.setType("text/plain");
            // A chooser with a null title lets the user pick any app that handles text/plain
            // sends.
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
            // Tries the store app first by pinning the package; if it is missing, startActivity
            // throws ActivityNotFoundException and the same URL opens in any ACTION_VIEW handler.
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
            // A purchase starts only when premium isn't owned and no earlier one is pending;
            // PurchaseLauncher then receives the product details result asynchronously.
            if(!helper.premiumOwned && !purchasePending) {
                purchasePending = true;
                PurchaseLauncher launcher = new PurchaseLauncher(helper, this);
                helper.billingClient.queryProductDetailsAsync(helper.productQueryParams, launcher);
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
            // Premium status, not ad consent, is what is passed as the first argument here:
            // premium hides the privacy row, and otherwise the privOpt preference decides.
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

        // Lazily creates the process-wide BillingManager, so later activities reuse the same
        // helper; onDestroy later clears its callback field.
        if (BillingManager.instance == null) {
            BillingManager.instance = new BillingManager();
        }
        this.billingHelper = BillingManager.instance;
        this.billingHelper.startConnection(this, this);
    }

    @Override
    public final void onDestroy() {
        // Clearing callback keeps the shared helper, which outlives this activity, from calling
        // back into a destroyed one.
        this.billingHelper.callback = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        // The pending flag is cleared whatever the purchase outcome, and the dialog appears only
        // if premiumOwned is already true when the activity resumes.
        if(this.purchasePending) {
            this.purchasePending = false;
            if (billingHelper.premiumOwned) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                View v = getLayoutInflater().inflate(R.layout.dlg_purchased, null);
                adb.setPositiveButton(android.R.string.ok, null);
                AlertDialog ad = adb.create();
                ad.setView(v);
                ad.show();
            }
        }
        super.onResume();
    }

    @Override
    public final void onBillingError(String debugMessage, int responseCode) {
        // Example: message "timeout" with code 2 shows "timeout : 2".
        String msg = debugMessage + " : " +responseCode;
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onPurchaseAcknowledged() {
        refreshConsent(this.billingHelper.premiumOwned);
    }

    /**
     * Both views show only when consent is false and privacy is true; every other combination
     * hides both.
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
        // The result carries from=1007 and RESULT_OK, while the non-premium path uses the default
        // back handling and sets no result.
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
