/*
 * A base FrameLayout for the column grids. onLayout records the size and calls the onGridSized
 * hook that subclasses override, and isWideScreen compares the recorded width with the "v_w"
 * preference.
 */
package app.chord.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.player.Settings;

public class ColumnBaseView extends FrameLayout {

	public View placeholder;
	public RecyclerView recycler;
	public final float density = getResources().getDisplayMetrics().density;

	public int viewWidth;
	public int viewHeight;
	public int lastWidth;
	public int lastHeight;

	public void onGridSized(int w, int h) { }

	public final boolean isWideScreen() {
		Settings.getInstance(getContext());
		int v = Settings.prefs.getInt("v_w", 0);
		// False until the first sizing sets lastWidth; for example, v_w 1200 with lastWidth 800
		// gives true.
		return lastWidth > 0 && v > lastWidth;
	}

	public ColumnBaseView(Context context) {
		super(context);
	}

	public final void removeFromParent() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int w = r - l;
		int h = b - t;
		if (changed && w > 0 && h > 0) {
			// After the first sizing, a change in height alone does not call onGridSized again.
			if (lastWidth == 0 || lastHeight == 0 || lastWidth != w) {
				lastWidth = w;
				lastHeight = h;
				onGridSized(w, h);
			}
		}
	}
}
