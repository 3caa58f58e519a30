/*
 * Sets the pattern row's height to the smaller of the editor height minus 95dp and a third of its
 * width. For example, height 1200, width 900, density 3 gives min(915, 297) = 297 px.
 */
package app.chord.view;

import android.widget.LinearLayout;

public final class PatternResizer implements Runnable
{
	public final ChordEditView editor;
	public final int height;
	public final int width;
	public final LinearLayout pattern;

	public PatternResizer(ChordEditView editor, int height, int width,
			LinearLayout pattern) {
		this.editor = editor;
		this.height = height;
		this.width = width;
		this.pattern = pattern;
	}

	@Override
	public final void run() {
		float density =
				editor.getResources().getDisplayMetrics().density;
		int scale = (int) Math.min((int)
				(height - 45 * density - density * 50), width * 0.33f);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
				pattern.getLayoutParams();
		params.height = scale;
		pattern.setLayoutParams(params);
	}
}
