/*
 * Reports navigation clicks. When an AdTracker is present, the click goes to it. When there is no
 * tracker, each configured URL template is pinged with the encoded navigation URL put in. Tracking
 * is active when the tracker's config enables click tracking or the local settings are enabled.
 * The constructor starts the settings disabled, with no templates.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import adcore.AdTracker;
import adcore.ClickSettings;

import adsupport.AdUtils;

public final class ClickTracker {
    public final Context context;
    public final AdTracker tracker;
    public final ClickSettings settings;
    public boolean allowed;


    public ClickTracker(Context context, AdTracker tracker) {
        this.context = context;
        this.tracker = tracker;
        this.settings = new ClickSettings(Collections.emptyList(), false);
    }

    public final void trackNavigation(String url) {
        AdTracker tracker = this.tracker;
        // && binds tighter than ||, so this reads as (tracker present and clickTracking on) or
        // settings.enabled.
        boolean checked = tracker != null && tracker.getConfig().clickTracking || this.settings.enabled;
        if (checked) {
            String target = url == null ? "" : url;
            if (tracker != null) {
                tracker.recordClick(target, null, 3);
            } else if (this.settings.enabled) {
                List<String> templates = this.settings.urls;
                if (templates != null) {
                    for (String curl : templates) {
                        if (!TextUtils.isEmpty(curl)) {
                            // Example: a template ending in {NAVIGATION_URL} with target "a b"
                            // gets "a%20b" in its place, because Uri.encode escapes spaces and
                            // reserved characters.
                            curl = curl.replace("{NAVIGATION_URL}", Uri.encode(target));
                            AdUtils wrapper = AdRuntime.instance.utils;
                            AdUtils.ping(this.context, "", curl);
                        }
                    }
                }
            }
        }
    }

    public final boolean isBlocked() {
        AdTracker tracker = this.tracker;
        // True when tracking is inactive, and also true when allowed is set even though tracking
        // is active.
        return !(tracker != null && tracker.getConfig().clickTracking || this.settings.enabled) || this.allowed;
    }
}
