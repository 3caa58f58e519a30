/*
 * When a is called with a view, it passes the state fixed at construction to the sheet's C method
 * and returns true to report the event handled.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import n0.k_2;

public final class SheetStateClickListener implements k_2 {
    public final BottomSheetBehavior sheet;
    public final int state;

    public SheetStateClickListener(BottomSheetBehavior sheet, int state) {
        this.sheet = sheet;
        this.state = state;
    }

    @Override
    public final boolean a(View v) {
        sheet.C(state);
        return true;
    }
}
