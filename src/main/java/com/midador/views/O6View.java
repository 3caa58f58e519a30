/*
 * A row as tall as one string spacing, drawn from the public stringStates array on every frame.
 * onTouchEvent maps the x of an ACTION_UP to a string with the same stringX that onDraw uses,
 * flips that entry, redraws and calls the listener, so markers and hit areas stay aligned.
 */
package com.midador.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.chord.view.PatternSelectCallback;

/**
 * The open/mute row above the fretboard: one cell per string, lined up with FView's strings
 * (spacing = width / 7.5, string 0 at the right edge when right-handed). Each string is -1 muted
 * (drawn X), 0 fretted (blank) or 1 open (drawn O). A tap makes a fretted or muted string open and
 * an open one muted, and reports (this, 1-based string, new state) to the listener.
 */
public class O6View extends View {

	/** -1 muted, 0 fretted, 1 open; one per string, all open at first as a new fretboard is. */
	public final int[] stringStates = {1, 1, 1, 1, 1, 1};
	/**
	 * setRightHand does not call invalidate, so a new side shows on the next draw.
	 */
	public boolean rightHand = true;
	public PatternSelectCallback clickListener;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public O6View(Context context) {
		super(context);
	}

	public O6View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The point at the given angle (degrees) on a circle of radius r around (cx, cy). */
	public static PointF pointOnCircle(float cx, float cy, float r, float degrees) {
		double a = Math.toRadians(degrees);
		// Screen y grows downward, so 45 degrees is lower right and 225 upper left.
		return new PointF(cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a));
	}

	public void setRightHand(boolean rightHand) {
		this.rightHand = rightHand;
	}

	public void setStringClickListener(PatternSelectCallback listener) {
		clickListener = listener;
	}

	public final float spacing() {
		return getWidth() / 7.5f;
	}

	/** The centre x of string j, as FView draws it. */
	public final float stringX(int j) {
		// Width 750 gives spacing 100: right-handed, string 0 is at x 650 and string 5 at 150;
		// left-handed they sit at 100 and 600.
		return rightHand ? getWidth() - spacing() * (j + 1) : spacing() * (j + 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is ignored; the height equals spacing(), e.g. width 750 gives 100.
		setMeasuredDimension(width, (int) (width / 7.5f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Radius 0.3 spacing makes markers 0.6 spacing wide, leaving a gap between neighbours.
		float r = spacing() * 0.3f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 4);
		paint.setColor(Color.DKGRAY);
		for (int j = 0; j < 6; j++) {
			float cx = stringX(j);
			if (stringStates[j] == 1) {
				canvas.drawCircle(cx, cy, r, paint);
			} else if (stringStates[j] == -1) {
				PointF a = pointOnCircle(cx, cy, r, 45);
				PointF b = pointOnCircle(cx, cy, r, 225);
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
				a = pointOnCircle(cx, cy, r, 135);
				b = pointOnCircle(cx, cy, r, 315);
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float half = spacing() / 2;
			for (int j = 0; j < 6; j++) {
				// The first string within half a spacing wins; a tap outside every cell changes
				// nothing but still counts as a click.
				if (Math.abs(event.getX() - stringX(j)) <= half) {
					// Open becomes muted, and both muted and fretted become open, so a tap never
					// sets 0.
					stringStates[j] = stringStates[j] == 1 ? -1 : 1;
					invalidate();
					if (clickListener != null) {
						clickListener.onPatternSelected(this, j + 1, stringStates[j]);
					}
					break;
				}
			}
			performClick();
		}
		// Returning true for every action keeps the gesture coming until ACTION_UP.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
