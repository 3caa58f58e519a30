/*
 * Tests start-up, the app info screen, billing, consent and banner ads against the StandInBilling
 * and StandInConsent classes, moving the main looper clock forward with idle(ms) so timers and
 * posted callbacks run. SplashActivity tests check what the first start writes to preferences and
 * the database files, and how its exit prompt interacts with the timer that opens MainActivity.
 * Later tests change shared static state, such as BillingManager.instance,
 * BannerActivity.slotCache and BannerAdListener's click fields, to push each path, and setUp
 * resets the context and Settings before each test.
 */
package com.midador.chorditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.player.Settings;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBilling;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.StandInConsent;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: start-up, app info, billing, consent and banners, on the stand-in SDKs. */
@RunWith(RobolectricTestRunner.class)
public class StartupAdsTest {

    /** A banner screen with just the two views BannerActivity needs. */
    public static class Host extends BannerActivity {
        /**
         * Adds only root_view with banner_container inside it, the two ids BannerActivity looks
         * up.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setId(R.id.root_view);
            FrameLayout banner = new FrameLayout(this);
            banner.setId(R.id.banner_container);
            root.addView(banner);
            setContentView(root);
        }
    }

    private Context ctx;

    @Before
    public void setUp() {
        // TestState.reset returns the context that Settings and the test work with.
        ctx = TestState.reset();
        Settings.getInstance(ctx);
    }

    private static void idle(int ms) {
        // Moves the main looper clock forward by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Purchase premiumPurchase() throws Exception {
        // Purchase data for the premium product with purchaseState 0, not yet acknowledged and
        // with token tok; the signature is empty.
        return new Purchase("{\"productIds\":[\"premium\"],\"purchaseState\":0,\"acknowledged\":false,"
                + "\"purchaseToken\":\"tok\"}", "");
    }

    @Test
    public void startupFillsProgressCopiesDatabasesAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup alone has written the first-run and review timestamps, vc_2 and the prg database
        // version.
        assertTrue(Settings.prefs.getLong("fst_run", -1) > 0);
        assertTrue(Settings.prefs.getLong("reviewts", -1) > 0);
        assertEquals(81, Settings.prefs.getInt("vc_2", -1));
        assertEquals(1, Settings.prefs.getInt("prgDBver", -1));
        assertTrue(ctx.getDatabasePath("chord.db").length() > 0);
        assertTrue(ctx.getDatabasePath("prg.db").length() > 0);
        // One second lets the billing and consent answers come back before the state is checked.
        idle(1000);
        // Billing answered "unpaid" and the consent update ran: ads may be asked for.
        assertEquals(0, splash.nextScreen);
        assertFalse(Settings.isPremium());
        assertTrue(Settings.prefs.getBoolean("canAd", false));
        assertTrue(splash.progressBar.getProgress() > 0);
        // Thirty more seconds take the splash to its end, where it starts MainActivity and
        // finishes.
        idle(30000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A prg.db copy that fails leaves the flag unset, so the next start copies it again.
        java.io.File prg = ctx.getDatabasePath("prg.db");
        prg.delete();
        // A directory in place of prg.db makes the copy fail while prgDBver is not set.
        prg.mkdir();
        Settings.prefs.edit().remove("prgDBver").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(-1, Settings.prefs.getInt("prgDBver", -1));
        // The next start tries again, since the flag is still not set, and prg.db ends up as a
        // non-empty file.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, Settings.prefs.getInt("prgDBver", -1));
        assertTrue(prg.isFile() && prg.length() > 0);
    }

    @Test
    public void backAsksToExitCancelGoesOnOkFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Progress is read while the exit dialog is showing, so a rise after Cancel shows the
        // ticks never stopped.
        int before = splash.progress;
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertTrue("ticks go on after Cancel", splash.progress > before);
        splash.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitDialogClosedWithBackStillOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // cancel() closes the dialog as the back key would, with neither button pressed.
        ShadowDialog.getLatestDialog().cancel();
        idle(30000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appInfoShowsVersionAndStartsEachRowsIntent() {
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("Version 2.5.16", ((TextView) info.findViewById(R.id.tv_version)).getText().toString());

        info.findViewById(R.id.layout_mail).performClick();
        // Mail and share are started as choosers; EXTRA_INTENT holds the intent inside.
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@appmaker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        info.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.midador.chorditor"));

        info.findViewById(R.id.layout_rate).performClick();
        Intent rate = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens a view intent limited to the store package.
        assertEquals("com.android.vending", rate.getPackage());

        info.findViewById(R.id.layout_home).performClick();
        assertEquals(info.getString(R.string.home_url), shadowOf(info).getNextStartedActivity().getDataString());

        info.findViewById(R.id.layout_manual).performClick();
        assertTrue(shadowOf(info).getNextStartedActivity().getDataString().endsWith("user-guide.html"));
    }

    @Test
    public void purchaseFailsWithoutStoreAndAnAddedPurchaseMakesPremium() throws Exception {
        // Copies chord.db and prg.db from assets into the database path before any screen opens
        // them.
        for (String db : new String[]{"chord.db", "prg.db"}) {
            ctx.getDatabasePath(db).getParentFile().mkdirs();
            try (InputStream in = ctx.getAssets().open(db);
                    OutputStream out = new FileOutputStream(ctx.getDatabasePath(db))) {
                in.transferTo(out);
            }
        }
        ActivityController<AppInfoActivity> controller = Robolectric.buildActivity(AppInfoActivity.class).setup();
        AppInfoActivity info = controller.get();
        idle(100);
        info.findViewById(R.id.layout_purchase).performClick();
        idle(100);
        // The stand-in's "billing unavailable" (3) comes back through the app's error path.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" : 3"));
        assertFalse(info.billingHelper.premiumOwned);
        assertFalse(Settings.isPremium());
        // Pausing and resuming must leave no purchase marked as pending after the failure.
        controller.pause().resume();
        assertFalse(info.purchasePending);

        StandInBilling.addPurchase(premiumPurchase());
        // Clearing the instance makes the next screen build a new manager that sees the added
        // purchase.
        BillingManager.instance = null;
        info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        idle(100);
        ImageView arrow = info.findViewById(R.id.iv_arrowright);
        // The arrow turns into a check mark once premium is owned.
        assertEquals(R.drawable.ic_outline_check_36, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertTrue(Settings.isPremium());

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // With premium the banner container is hidden.
        assertEquals(View.GONE, host.findViewById(R.id.banner_container).getVisibility());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean[] ran = {false};
        main.runAfterAd(true, () -> ran[0] = true);
        assertTrue("premium skips the interstitial", ran[0]);
    }

    @Test
    public void privacyRowShowsWhenRequiredAndOpensTheForm() {
        // Consent "required" holds the splash only until the consent form has answered.
        StandInConsent.answer(ConsentInformation.ConsentStatus.REQUIRED,
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(30000);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        // The consent answer stored privOpt, which makes the privacy row visible.
        assertTrue(Settings.prefs.getBoolean("privOpt", false));
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        idle(100);
        View row = info.findViewById(R.id.layout_privacy_opt);
        assertEquals(View.VISIBLE, row.getVisibility());
        // consent is cleared first, so true afterwards can only come from this click.
        Settings.prefs.edit().putBoolean("consent", false).apply();
        row.performClick();
        idle(100);
        // The form answered without error: consent is stored again and the row stays.
        assertTrue(Settings.prefs.getBoolean("consent", false));
        assertEquals(View.VISIBLE, row.getVisibility());

        // A stale row while the SDK no longer requires the form: the error shows as text.
        StandInConsent.answer(ConsentInformation.ConsentStatus.NOT_REQUIRED,
                ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        // Once the requirement is gone, a click on the row shown earlier reports the form error in
        // a toast.
        row.performClick();
        idle(100);
        assertEquals("Privacy options form is not required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerSlotForTheWidthLoadsAndIsSkippedWithoutAdPermission() {
        // canAd lets the banner screen ask for an ad.
        Settings.prefs.edit().putBoolean("canAd", true).apply();
        ActivityController<Host> first = Robolectric.buildActivity(Host.class).setup();
        Host host = first.get();
        idle(100);
        View root = host.findViewById(R.id.root_view);
        assertTrue(root.getWidth() > 0);
        // One slot is cached, sized for the root's width in dp: e.g. 480 px at density 1.5 gives
        // 320.
        assertEquals(1, BannerActivity.slotCache.size());
        AdSlot slot = BannerActivity.slotCache.get(0);
        assertEquals((int) (root.getWidth() / host.density), slot.width);
        FrameLayout container = host.findViewById(R.id.banner_container);
        // The slot's ad view is attached to this screen's container.
        assertSame(slot.adView, container.getChildAt(0));
        // The stand-in loads nothing: the load request comes back as a failure.
        assertEquals(AdSlot.FAILED, slot.state);

        // Another banner screen takes over while the click limit skips its update: the stopped
        // screen lets go of the slot and the slot of its container.
        BannerAdListener.clickCount = 3;
        BannerAdListener.lastClickTime = System.currentTimeMillis();
        first.pause();
        Robolectric.buildActivity(Host.class).setup();
        idle(100);
        // Stopping the first screen clears the slot's listener and removes the ad view from its
        // container.
        first.stop();
        assertNull(slot.listener);
        assertEquals(0, container.getChildCount());

        // No consent and no ad permission: the slot has no view and none is added.
        BannerActivity.slotCache.clear();
        Settings.prefs.edit().putBoolean("canAd", false).apply();
        Host other = Robolectric.buildActivity(Host.class).setup().get();
        idle(100);
        assertNull(BannerActivity.slotCache.get(0).adView);
        assertEquals(0, ((FrameLayout) other.findViewById(R.id.banner_container)).getChildCount());
    }
}
