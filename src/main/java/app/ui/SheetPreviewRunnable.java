/*
 * Applies a finished load to SheetActivity: its fields feed the page picker and the image view.
 */
package app.ui;

import android.graphics.BitmapFactory;

import com.midador.chorditor.SheetActivity;

import java.io.File;

/**
 * Runs on the UI thread after SheetLoadTask: closes the wait dialog, keeps the rendered page count
 * for the page picker and shows the preview page written to internal temp.png.
 */
public final class SheetPreviewRunnable implements Runnable {
    public final SheetActivity activity;

    public SheetPreviewRunnable(SheetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SheetActivity sheet = this.activity;
        sheet.dismissWaitDialog();
        // A render that reported zero pages still leaves one page to pick.
        sheet.pageCount = Math.max(1, sheet.renderedPageCount);
        // decodeFile returns null when temp.png cannot be read, which leaves the view without an
        // image.
        sheet.sheetView.setImageBitmap(
                BitmapFactory.decodeFile(new File(sheet.getFilesDir(), "temp.png").getPath()));
    }
}
