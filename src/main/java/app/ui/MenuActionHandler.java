/*
 * Implements MainActivity.ActionCallback, so MainActivity can defer the launch and call proceed
 * when it is ready; the intent goes through the activity's activityLauncher.
 */
package app.ui;

import android.content.Intent;

import com.midador.chorditor.AppInfoActivity;
import com.midador.chorditor.MainActivity;

/**
 * Opens AppInfoActivity; `target` must be a MainActivity.
 */
public final class MenuActionHandler implements MainActivity.ActionCallback {

    public final Object target;

    @Override
    public void proceed() {
        // Any other target type throws ClassCastException here.
        MainActivity activity = (MainActivity) target;
        int flag = MainActivity.defaultFlag;
        activity.getClass();
        Intent intent = new Intent(activity, AppInfoActivity.class);
        activity.activityLauncher.launch(intent);
    }

    public MenuActionHandler(Object target) {
        this.target = target;
    }
}
