/*
 * Draws a six-string strum pattern as a row of columns, and in editor mode lets a tap move an
 * insertion cursor between entries. onLayout derives every coordinate into the shared TabMetrics
 * on each size change, and onDraw, onTouchEvent and getCursorPos read only those values, so all of
 * them rely on a layout having run first. datas holds packed entries, and mode picks the variant:
 * 2 is the touch editor with a cursor and a width-limited board, while 0 and 1 ignore touches and
 * repeat the pattern up to total.
 */
package com.midador.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.music.ChordCodec;

import com.midador.chorditor.R;

import java.util.List;

import app.player.Settings;

public class BTTabView extends View {
    /**
     * When this is 1 and mode is not 2, onDraw adds a "+" glyph at the top left.
     */
    public int state = 0;
    /**
     * 0 and 1 repeat the pattern up to total and ignore touches, and 1 also omits the right-hand
     * bars; 2 is the editor with a cursor and a 9:1 board.
     */
    public int mode;
    /**
     * Target length in duration units; the gap between this and the sum of the entries' units is
     * filled by repeating the entries.
     */
    public int total;
    public List<Integer> datas;
    public float downX, downY;
    public TabMetrics metrics = new TabMetrics();
    public boolean highlighted = false;

    /**
     * A value of -1 at a string index draws that string line in dark gray even while highlighted.
     */
    public int[] dotFlags = new int[6];
    public Paint paint = new Paint();
    public final Path path = new Path();
    public final int textColor = getResources().getColor(R.color.textOnDark);

    public float viewHeight;
    public int cursor;
    /** The most entries the editor may add: columnX has 49 slots and the cursor may sit after the last. */
    public int maxSize = 48;
    public int strokeWidth;

    public BTTabView(Context context, AttributeSet attr) {
        super(context, attr);

        // Two density-independent pixels, clamped to at least 1 px because the cast truncates to 0
        // on very low densities.
        strokeWidth = (int) (2.0f * getResources().getDisplayMetrics().density);
        if (strokeWidth == 0) {
            strokeWidth = 1;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mode != 2 && state == 1) {
            paint.setColor(highlighted ? textColor : Color.DKGRAY);
            paint.setStyle(Style.FILL);
            paint.setTextSize(metrics.cellHeight * 2f);
            paint.setAntiAlias(true);
            canvas.drawText("+", 0, metrics.cellHeight * 1.5f, paint);
            // Restores the large size set in onLayout, which the unit names below are drawn with.
            paint.setTextSize(metrics.cellHeight * 3f);
        }

        paint.setColor(0xff00cc00);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(false);
        // Short green bars at both ends of the unit line, one cell tall around centerY and half a
        // cell wide.
        float t = metrics.centerY - metrics.cellHeight / 2.0f;
        canvas.drawRect(0, t, 0 + metrics.halfCell, t + metrics.cellHeight, paint);

        if (mode != 1) {
            canvas.drawRect(metrics.width - metrics.halfCell, t,
                    metrics.width - metrics.halfCell + metrics.halfCell,
                    t + metrics.cellHeight, paint);
        }

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Style.STROKE);
        canvas.drawLine(0, metrics.centerY, metrics.width, metrics.centerY, paint);

        paint.setAntiAlias(false);
        float m = metrics.rowsTop;
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        for (int j = 0; j < 6; j++) {
            paint.setColor(dotFlags[j] == -1 || !highlighted ? Color.DKGRAY : textColor);
            canvas.drawLine(0, metrics.rowY[j], metrics.width, metrics.rowY[j], paint);
        }

        paint.setStyle(Style.FILL);
        // The bars run from one pixel above the first string to one pixel below the sixth, which
        // sit 5 cells apart.
        t = m - 1;
        paint.setColor(highlighted ? textColor : Color.DKGRAY);
        canvas.drawRect(0, t, 0 + metrics.halfCell, t + 5 * metrics.cellHeight + 1, paint);
        if (mode != 1) {
            canvas.drawRect(metrics.width - metrics.halfCell, t,
                    metrics.width - metrics.halfCell + metrics.halfCell,
                    t + 5 * metrics.cellHeight + 1, paint);
        }

        // Each entry: high byte is the duration unit, low byte the mask of played strings
        int x, flag, u;
        if (datas != null && datas.size() != 0) {
            paint.setAntiAlias(true);
            int sum = 0, i = 0;
            // Each entry takes the next column, and drawing stops when the 49 slots run out or a
            // column lies right of the board width.
            for (Integer d : datas) {
                if (i == metrics.columnX.length) {
                    break;
                }
                if (metrics.columnX[i] > metrics.width) {
                    break;
                }

                // For example, 0x0203 gives unit 2 and mask 3.
                u = d.intValue() >> 8 & 0xff;
                flag = d.intValue() & 0xff;
                paint.setColor(highlighted ? 0xffffffff : 0xff000000);
                String unitName = ChordCodec.unitName(u);// unit
                canvas.drawText(unitName, metrics.columnX[i] - metrics.dotRadius,
                        metrics.centerY, paint);
                if (flag != 0) {
                    paint.setColor(0xffff0000);
                    for (x = 0; x < 6; x++) {
                        // A string gets a dot only when every bit of its mask in stringMasks is
                        // set in flag.
                        if ((flag & ChordCodec.stringMasks[x]) == ChordCodec.stringMasks[x]) {
                            canvas.drawCircle(metrics.columnX[i], metrics.rowY[x],
                                    metrics.dotRadius, paint);
                        }
                    }
                } else if (i > 0) {
                    drawArc(canvas, i);
                }

                sum += u;
                i++;
            }

            // Repeat the pattern to fill the remaining length
            int g = total - sum;
            // Cycles through the entries from the first, clipping a unit to the remaining gap. For
            // example, units 2 and 3 with total 8 leave g=3, drawn as 2 and then min(3,1)=1. The
            // loop update subtracts the clipped u, so g ends at exactly 0. Here i is at least 1,
            // so drawArc always has a previous column.
            if (mode != 2 && g > 0) {
                paint.setColor(0xff1e90ff);
                int c = datas.size();
                for (int e = 0; g > 0; g -= u, i++) {
                    if (i == metrics.columnX.length) {
                        break;
                    }
                    if (metrics.columnX[i] > metrics.width) {
                        break;
                    }
                    Integer d = datas.get(e);
                    u = d.intValue() >> 8 & 0xff;
                    flag = d.intValue() & 0xff;
                    u = u < g ? u : g;
                    String unitName = ChordCodec.unitName(u);// unit
                    canvas.drawText(unitName, metrics.columnX[i] - metrics.dotRadius,
                            metrics.centerY, paint);
                    if (flag != 0) {
                        for (x = 0; x < 6; x++) {
                            if ((flag & ChordCodec.stringMasks[x]) == ChordCodec.stringMasks[x]) {
                                canvas.drawCircle(metrics.columnX[i], metrics.rowY[x],
                                        metrics.dotRadius, paint);
                            }
                        }
                    } else {
                        drawArc(canvas, i);
                    }
                    e++;
                    // Wraps back to the first entry after the last.
                    e %= c;
                }
            }
        }

        if (mode == 2) {
            paint.setColor(0xff03dac5);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth * 2);
            // The cursor sits half a column step left of its column, on the boundary before that
            // entry, and runs from the board top to just below the sixth string.
            float cursor = metrics.columnX[this.cursor] - metrics.columnStep / 2.0F;
            canvas.drawLine(cursor, metrics.topY,
                    cursor, metrics.rowY[5] + metrics.dotRadius, paint);
        }
    }

    /**
     * Quadratic curve one column step long, from half a dot radius left of the previous column to
     * the same offset before column i, bending a third of a cell below centerY because screen y
     * grows downward.
     */
    public final void drawArc(Canvas canvas, int i) {
        float startX = metrics.columnX[i - 1] - metrics.dotRadius / 2;
        float startY = metrics.centerY;
        float len = metrics.columnStep;
        float peak = metrics.centerY + metrics.cellHeight / 3.0F;
        path.reset();
        path.moveTo(startX, startY);
        path.quadTo(startX + len / 2, peak, startX + len, startY);
        canvas.drawPath(path, paint);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Metrics are rebuilt only when size or position changes; otherwise the earlier values
        // stay valid.
        if (!changed) {
            return;
        }

        float viewWidth = r - l;
        float viewHeight = b - t;
        this.viewHeight = viewHeight;
        switch (mode) {
            case 2:
                // Keep a 9:1 board, limited by the available width
                float boardWidth = (int) (viewHeight * 9.0f);
                // For example, a 1000x100 view gives boardWidth 900, so the board is 900x100; a
                // 600x100 view is width-limited to 600 by 66.7.
                if (boardWidth < viewWidth) {
                    metrics.height = viewHeight;
                    metrics.width = boardWidth;
                } else {
                    metrics.height = viewWidth / 9.0f;
                    metrics.width = viewWidth;
                }
                break;
            case 0:
            case 1:
                metrics.width = viewWidth;
                metrics.height = viewHeight;
                break;
        }

        // Nine cells of height: the unit line is centered 2.5 cells down and the six strings
        // follow one cell apart. For example, height 90 gives cellHeight 10, columnStep 15,
        // marginX 22.5 and columnX[i] = 22.5 + 15i.
        metrics.cellHeight = metrics.height / (6.0f + 3);
        metrics.columnStep = metrics.cellHeight * 3f / 2;
        metrics.marginX = metrics.columnStep + metrics.columnStep / 2.0f;
        // The 49 slots are fixed whatever the width, so onDraw stops at whichever limit it meets
        // first, the slot count or the board width.
        metrics.columnX = new float[49];
        for (int i = 0; i < metrics.columnX.length; i++) {
            metrics.columnX[i] = metrics.marginX + i * metrics.columnStep;
        }

        // Centers the board vertically; in modes 0 and 1 the height fills the view, so topY is 0.
        metrics.topY = (viewHeight - metrics.height) / 2;
        metrics.centerY = metrics.topY + 2 * metrics.cellHeight + metrics.cellHeight / 2;
        metrics.rowsTop = metrics.centerY + metrics.cellHeight;

        metrics.rowY = new float[6];
        for (int i = 0; i < metrics.rowY.length; i++) {
            metrics.rowY[i] = metrics.rowsTop + i * metrics.cellHeight;
        }

        metrics.dotRadius = metrics.cellHeight * 0.7f / 2;
        metrics.halfCell = metrics.cellHeight / 2;
        // Typeface and large text size used for the unit names.
        paint.setTypeface(Settings.typeface);
        paint.setTextSize(metrics.cellHeight * 3f);
    }

    public BTTabView(Context context) {
        super(context);

        strokeWidth = (int) (2.0f * getResources().getDisplayMetrics().density);
        if (strokeWidth == 0) {
            strokeWidth = 1;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mode == 0 || mode == 1) return false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float touchCancelX = event.getX();
                float touchCancelY = event.getY();
                // A release more than one dot diameter from the press on either axis counts as a
                // drag and leaves the cursor unchanged, but performClick still runs.
                if (Math.abs(downX - touchCancelX) > metrics.dotRadius * 2.0f
                        || Math.abs(downY - touchCancelY) > metrics.dotRadius * 2.0f) {
                    // Cancel
                } else {
                    int n = datas.size();
                    int c = 0;
                    // With no entries, the cursor is left as it is.
                    if (n > 0) {
                        // A tap at or right of column n puts the cursor after the last entry.
                        // Otherwise it goes to the column i whose span [columnX[i], columnX[i+1])
                        // holds the tap, and a tap left of column 0 leaves c at 0. For example,
                        // with the 10-pixel cell layout, x=40 falls in [37.5, 52.5), so c=1.
                        if (metrics.columnX[n] <= touchCancelX) {
                            c = n;
                        } else {
                            for (int i = 0; i <= n; i++) {
                                int j = i + 1;
                                float x = metrics.columnX[i];
                                if (j <= n) {
                                    float y = metrics.columnX[j];
                                    if (x <= touchCancelX) {
                                        if (touchCancelX < y) {
                                            c = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (c != cursor) {
                            cursor = c;
                            invalidate();
                        }
                    }
                }

                performClick();
                break;
        }

        return true;
    }

    @Override
    public final boolean performClick() {
        // Clears the press point, so an ACTION_UP without its own ACTION_DOWN measures from the
        // origin.
        downX = 0;
        downY = 0;
        return super.performClick();
    }

    public void setDatas(List<Integer> ds) {
        datas = ds;
        // Places the cursor after the last entry; ds must be non-null.
        cursor = datas.size();
    }

    public int getCursor() {
        return cursor;
    }

    public float getCursorPos() {
        // Same x as the cursor line in onDraw; for example, cursor 0 with a 15-pixel step gives
        // 22.5 - 7.5 = 15.
        return metrics.columnX[cursor] - metrics.columnStep / 2.0F;
    }

    /**
     * Pixel layout values written by onLayout and read by drawing, hit testing and getCursorPos.
     */
    public static final class TabMetrics {
        public float width, height;
        public float marginX, centerY, topY;
        public float[] columnX;
        public float[] rowY;
        public float columnStep;
        public float rowsTop;
        public float dotRadius;
        public float cellHeight;
        public float halfCell;
    }
}
