/*
 * Number picker that restyles each child text view as it is added, giving it the typeface held in
 * type and a text size of 24sp. The two overloads that take layout params load the bundled font
 * asset into type before styling, while the single-argument overload reuses whatever type already
 * holds.
 */
package com.midador.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

public class APicker extends NumberPicker {
	public Typeface type;
	public APicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Children that are not TextView instances are left unchanged.
	 */
	public final void applyStyle(View v) {
		if(v instanceof TextView){
			TextView tv = (TextView) v;
			tv.setTypeface(type);
			tv.setTextSize(24);
		}
	}

	@Override
	public final void addView(View child) {
		super.addView(child);
		applyStyle(child);
	}

	@Override
	public final void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		type=Typeface.createFromAsset(getContext().getAssets(),"fonts/midador.ttf");
		applyStyle(child);
	}

	@Override
	public final void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		type=Typeface.createFromAsset(getContext().getAssets(),"fonts/midador.ttf");
		applyStyle(child);
	}
}
