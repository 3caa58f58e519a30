package app.ui;

import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;

import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

/**
 * Receives the permission result. The file menu opens on the storage button only when it was
 * granted, and a denial leaves it closed.
 */
public final class StoragePermissionCallback implements ActivityResultCallback {
    public final MainActivity activity;

    public StoragePermissionCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        MainActivity mainActivity = this.activity;
        // The cast assumes the launcher delivers a Boolean. Any other type throws
        // ClassCastException.
        Boolean grantResults = (Boolean) obj;
        int i = MainActivity.defaultFlag;
        mainActivity.getClass();
        if (grantResults.booleanValue()) {
            mainActivity.showStorageMenu((ImageView) mainActivity.findViewById(R.id.iv_storage));
        }
    }
}
