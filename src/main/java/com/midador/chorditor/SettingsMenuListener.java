/*
 * Handles the settings menu for MainActivity. Compose mode is toggled directly, while find and
 * info run their launchers through runAfterAd. Capo opens a NumberPicker dialog whose result is
 * applied by CapoPickerListener when OK is pressed. Unmatched item ids, including menu_hand, do
 * nothing.
 */
package com.midador.chorditor;

import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.player.MenuCallback;
import app.player.Settings;
import app.ui.CapoPickerListener;
import app.ui.MenuActionHandler;
import app.ui.SplashCallback;

public final class SettingsMenuListener implements MenuCallback {
    public final MainActivity activity;

    public SettingsMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /** Handles settings menu actions: compose toggle, find dialog, info and capo picker. */
    @Override
    public void onItemSelected(int menuId, long itemId) {
        if ((int) itemId == R.id.menu_compose) {
            this.activity.setComposeMode(!this.activity.composeMode);
        } else if ((int) itemId == R.id.menu_find) {
            MainActivity mainActivity = this.activity;
            SplashCallback splashCallback = new SplashCallback(this);
            int flag = MainActivity.defaultFlag;
            // Find passes true to runAfterAd, while info passes false.
            mainActivity.runAfterAd(true, splashCallback);
        } else if ((int) itemId == R.id.menu_info) {
            MainActivity mainActivity = this.activity;
            int flag = MainActivity.defaultFlag;
            mainActivity.runAfterAd(false, new MenuActionHandler(mainActivity));
        } else if ((int) itemId != R.id.menu_hand && itemId == R.id.menu_capo) {
            MainActivity mainActivity = this.activity;
            int flag = MainActivity.defaultFlag;
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            View view = mainActivity.getLayoutInflater().inflate(R.layout.picker, null);
            NumberPicker picker = (NumberPicker) view.findViewById(R.id.picker);
            picker.setMinValue(0);
            // Capo runs from 0 to 11 without wrapping and starts at the current Settings.capo.
            picker.setMaxValue(11);
            picker.setWrapSelectorWheel(false);
            picker.setValue(Settings.capo);
            builder.setTitle(R.string.capo);
            // CapoPickerListener reads the picker's value when OK is pressed; cancel leaves
            // Settings.capo unchanged.
            builder.setPositiveButton(android.R.string.ok, new CapoPickerListener(mainActivity, picker));
            builder.setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setView(view);
            dialog.show();
        }
    }

    @Override
    public void onDismiss() {
    }
}
