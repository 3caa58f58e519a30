/*
 * Refreshes AppInfoActivity's privacy-option row, and must run on the UI thread because it calls
 * findViewById and setImageResource. The arrow becomes a check mark when privacyOptIn is true and
 * a chevron otherwise, then the activity gets both the passed flag and the stored "privOpt"
 * preference.
 */
package app.ui;

import android.widget.ImageView;

import app.player.Settings;
import com.midador.chorditor.AppInfoActivity;
import com.midador.chorditor.R;

public final class AppInfoUpdateTask implements Runnable {

    public final AppInfoActivity activity;
    public final boolean privacyOptIn;
    public final Settings prefs;

    @Override
    public void run() {
        AppInfoActivity activity = this.activity;
        boolean privacyOptIn = this.privacyOptIn;
        Settings prefs = this.prefs;
        int flag = AppInfoActivity.FLAG_NONE;
        ImageView arrowIcon = activity.findViewById(R.id.iv_arrowright);
        int iconRes = privacyOptIn ? R.drawable.ic_outline_check_36 : R.drawable.ic_chevron_right_black_36dp;
        arrowIcon.setImageResource(iconRes);
        prefs.getClass();
        // Reads the static Settings.preferences field, where an absent key counts as false; the
        // prefs field only passes through the null check above.
        boolean savedPrivacyOptIn = Settings.preferences.getBoolean("privOpt", false);
        activity.updatePrivacyOptionVisibility(privacyOptIn, savedPrivacyOptIn);
    }

    public AppInfoUpdateTask(AppInfoActivity activity, boolean privacyOptIn, Settings prefs) {
        this.activity = activity;
        this.privacyOptIn = privacyOptIn;
        this.prefs = prefs;
    }
}
