/*
 * Shows a rendered score page in sheetView and lets the user change the rendering or save it. The
 * first render is queued through sheetView.post in onCreate and then runs on a new thread as
 * SheetLoadTask. Render settings live in public fields such as previewPage, visibleStaves,
 * showLyrics and showChords, which the dialog listener classes and background runnables receive
 * through the activity reference. Every background job is started right after showWaitDialog, and
 * dismissWaitDialog is there to close that wait dialog. Saving takes one of two paths depending on
 * the API level, and below 30 it may first request storage permission.
 */
package com.midador.chorditor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.chord.view.AlertHelper;
import app.player.Settings;
import app.player.Song;
import app.ui.ResultDispatcher;
import app.ui.ScanImagesRunnable;
import app.ui.SheetCloseListener;
import app.ui.SheetExportRunnable;
import app.ui.SheetLoadTask;
import app.ui.SheetPickerConfirmListener;
import app.ui.SheetSettingsConfirmListener;

import java.util.List;

public class SheetActivity extends BannerActivity {
    public static final int DEFAULT_FLAG = 0;

    /**
     * A 1-based page number; the preview picker limits it to 1..pageCount.
     */
    public int previewPage = 1;
    public int pageCount = 1;
    /**
     * The visibility picker limits it to 1..8.
     */
    public int visibleStaves = 4;
    public boolean showLyrics = true;
    public boolean showChords = true;
    /**
     * The visibility and preview-page menu items do nothing while this is null.
     */
    public Song score;
    public ImageView sheetView;
    /**
     * Null when ads are removed, otherwise the string resource text; it is decided once, in
     * onCreate.
     */
    public String adsText;
    public int lastPage;
    /** Pages counted by the last render, copied into pageCount on the UI thread. */
    public int renderedPageCount;
    /**
     * Holds the wait dialog currently showing; each call to showWaitDialog replaces it.
     */
    public AlertDialog progressDialog;

    public final ActivityResultLauncher<String> permissionLauncher;

    {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new ResultDispatcher(2, this));
    }

    public static void startExportTask(
            SheetActivity sheetActivity,
            int previewPage) {
        // The wait dialog is shown on the calling thread before the render thread starts, so it is
        // already visible while the render runs.
        sheetActivity.showWaitDialog();
        new Thread(new SheetLoadTask(sheetActivity, previewPage)).start();
    }

    public final void exportSheet() {
        // On API 30 and above the export starts without a storage check; below 30 it needs mounted
        // external storage, and otherwise a warning is shown.
        if (Build.VERSION.SDK_INT >= 30) {
            showWaitDialog();
            new Thread(new SheetExportRunnable(this)).start();
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Seconds since the epoch, truncated to int; for example 1,700,000,000,123 ms
                // becomes 1,700,000,000.
                int timestamp = (int) (System.currentTimeMillis() / 1_000L);
                showWaitDialog();
                new Thread(new ScanImagesRunnable(this, timestamp)).start();
            } else {
                AlertHelper.showAlert(
                        this,
                        getString(R.string.warning),
                        getString(R.string.no_sdcard));
            }
        }
    }

    public final void dismissWaitDialog() {
        // Works when no dialog exists or the dialog is already hidden, and clearing the field
        // afterwards makes repeated calls harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public final void showWaitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user cannot dismiss it while the background work
        // is still running.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.please_wait));
        progressDialog = builder.create();
        progressDialog.show();
    }

    public final void showMessageDialog(String title, List<String> results) {
        StringBuilder builder = new StringBuilder();
        for (String s : results) {
            // Every line, the last one included, ends with a newline.
            builder.append(s).append("\n");
        }
        AlertHelper.showResult(
                this, title,
                builder.toString(), getString(R.string.info_for_export_png), new SheetCloseListener(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet);

        sheetView = findViewById(R.id.iv_sheet);

        adsText = Settings.getInstance(getApplicationContext()).isAdsRemoved() ?
                null : getString(R.string.ads_on_musical_score);

        // Queued on sheetView's message queue, so the first render starts after onCreate returns
        // rather than inside it.
        sheetView.post(new Runnable() {
            @Override
            public void run() {
                startExportTask(SheetActivity.this, previewPage);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sheet, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int i = item.getItemId();
        if (i == R.id.menu_save) {
            // Below API 30, if WRITE_EXTERNAL_STORAGE has not been granted, only the permission
            // request runs here and no export starts; the result goes to ResultDispatcher.
            boolean needPermission = Build.VERSION.SDK_INT < 30 &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED;
            if (needPermission) {
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!needPermission) {
                exportSheet();
            }
        } else if (i == R.id.menu_visibility) {
            if (score != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.dlg_visibility, null);
                NumberPicker picker = view.findViewById(R.id.picker);
                CheckBox cbLyrics = view.findViewById(R.id.cb_lyrics);
                CheckBox cbChord = view.findViewById(R.id.cb_chord);

                // The wheel does not wrap, so it stops at 1 and 8 instead of rolling over.
                picker.setMinValue(1);
                picker.setMaxValue(8);
                picker.setWrapSelectorWheel(false);
                picker.setValue(visibleStaves);

                cbLyrics.setChecked(showLyrics);
                cbChord.setChecked(showChords);

                builder.setTitle(R.string.visibility);
                builder.setNegativeButton(android.R.string.no, null);
                builder.setPositiveButton(android.R.string.ok,
                        new SheetSettingsConfirmListener(
                                this,
                                picker,
                                cbLyrics,
                                cbChord));
                builder.setView(view);
                builder.create().show();
            }
        } else if (i == R.id.menu_preview_size) {
            if (score != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.picker, null);
                NumberPicker picker = view.findViewById(R.id.picker);
                picker.setMinValue(1);
                // The upper bound is pageCount, so previewPage can only be chosen among pages that
                // pageCount currently counts.
                picker.setMaxValue(pageCount);
                picker.setValue(previewPage);

                builder.setTitle(R.string.preview_page);
                builder.setNegativeButton(android.R.string.no, null);
                builder.setPositiveButton(android.R.string.ok,
                        new SheetPickerConfirmListener(this, picker));
                builder.setView(view);
                builder.create().show();
            }
        }
        // Every branch falls through to super, so this method never reports an item as handled by
        // itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
