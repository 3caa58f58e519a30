/*
 * Draws a six-string chord diagram and turns finger swipes across its strings into play messages.
 * setChordData fills the per-string fret and finger arrays and maxFret. onDraw then calls
 * drawBoard, which first finds finger bars and then paints the background, fret labels, fret
 * lines, strings, capo, bars, dots or mute crosses, and finger numbers. Every position comes from
 * gridlayout, which onLayout and setTheme measure, and is mirrored or rotated by the rightHand and
 * vertical flags. onTouchEvent caches string positions in touchState on ACTION_DOWN; on
 * ACTION_MOVE it reports each sounding string crossed since the previous touch point.
 */
package com.midador.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.music.ChordCodec;

import com.midador.chorditor.R;

import app.ui.ChordViewStrokeListener;

import app.chord.view.GridMetrics;
import app.chord.view.StringStrokeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most state is public and assigned directly, and none of the setters calls invalidate, so callers
 * must request a redraw after changing chord data, theme, capo, hand or orientation.
 */
public class GView extends View {

    /** Fret and finger number labels, "0" to "24". */
    public static final String[] NUMBERS = new String[25];
    static {
        // Fret labels and finger numbers index this array directly, so any fret label or finger
        // drawn must lie in 0..24.
        for (int i = 0; i < NUMBERS.length; i++) NUMBERS[i] = String.valueOf(i);
    }

    /** Screen density, read once */
    public final float density = getResources()
            .getDisplayMetrics().density;

    /** Board painter */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixels taken off the available height in onMeasure; setMinusHeight stores it already scaled
     * by density.
     */
    public int minusHeight;

    /** Handedness
     * True: right-handed layout
     * False: left-handed layout
     */
    public boolean rightHand = true;
    /** Orientation
     * True: vertical neck
     * False: horizontal neck
     */
    public boolean vertical = true;

    /** Board layout manager */
    public final GridMetrics gridlayout = new GridMetrics();

    /** Capo position */
    public int capo;
    /** Fret numbers; one per string */
    public final int[] fretnumber = new int[6];
    /** Finger indexes; one per string */
    public final int[] fingersindex = new int[6];

    /**
     * Holds the string coordinates and the touch band along the neck, computed on ACTION_DOWN and
     * reused until orientation or handedness changes.
     */
    public final TouchState touchState = new TouchState();

    /** Variable to store the maximum fret number of the current chord,
     * in order to decide what is the first fret number to show
     */
    public int maxFret;
    /**
     * When null, onTouchEvent returns false and ignores touches. When set, ACTION_MOVE casts it to
     * ChordViewStrokeListener, so it must be that type for strokes to be reported.
     */
    public StringStrokeListener stringStrokeListener;
    /**
     * Previous touch point. Each ACTION_MOVE compares it with the new point and then replaces it;
     * performClick resets both coordinates to 0.
     */
    public float touchX;
    public float touchY;
    /**
     * A nonzero entry replaces that string's theme color in drawString, and zero means no
     * override. setChordData clears every entry for each new chord.
     */
    public final int[] stringColorOverrides = new int[6];
    /**
     * One placement per finger 1..4, created on the first draw and reset on each later draw. Here
     * finger 0 means no bar, -1 means invalidated, and a positive value is a bar to draw from
     * startString to endString.
     */
    public final ArrayList<FView.FingerPlacement> fretSpans = new ArrayList<>();
    /**
     * Color theme: 0 (default), 1 or 2
     */
    public int theme=0;
    public int fingerColor = Color.CYAN;
    public int numberColor = Color.BLACK;
    /**
     * Read through getResources while the constructor runs; setTheme writes this field again for
     * each theme.
     */
    public int mutedColor = getResources().getColor(R.color.textOnDark);


    /**
     * Constructor.
     */
    public GView(Context context) {
        super(context);
    }

    public GView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    /**
     * The draw method.
     */
    public final void drawBoard(Canvas canvas) {

        // Determine max / min finger spans for resolving conflicting use of fingers
        // We have 4 fingers to detect
        if (fretSpans.size() == 0) {
            // Initialize
            for (int i = 0; i < 4; i++) {
                // Index finger-1 holds the bar for that finger, so the list must hold exactly four
                // entries before the loop below reads it.
                fretSpans.add(new FView.FingerPlacement());
            }
        }
        else
            // Reset
            for (FView.FingerPlacement span: fretSpans) {
                span.finger = 0;
                span.fret = 0;
                span.startString = 0;
                span.endString = 0;
            }
        // Bit finger-1 is set while that finger currently forms a valid bar across at least two
        // strings.
        int fingerSpanBitmask = 0;
        for (int s=0; s<fingersindex.length; s++) {
            int finger = fingersindex[s];
            // Only fingers 1..4 can form bars; 0 (no finger) and larger values are ignored.
            if (finger > 0 && finger <= 4) {
                FView.FingerPlacement span = fretSpans.get(finger-1);
                // Once a finger has been invalidated, later strings using it are skipped, so the
                // bar stays invalidated for this draw.
                if (span.finger < 0) {
                    // Means there is a conflict with this finger so this span is now invalidated
                    continue;
                }

                // The first string a finger appears on fixes the span's fret and start string. A
                // finger on a single string leaves span.finger at 0, so no bar is drawn for it.
                if (span.fret == 0 ) {
                    span.startString = s;
                    span.fret = fretnumber[s];
                }
                else if (span.fret == fretnumber[s]) {
                    // Example: finger 1 on strings 0 and 5, both at fret 3, gives startString 0,
                    // endString 5, finger 1 and bit 0 set. If finger 1 then appears at fret 5 on
                    // another string, the bar becomes -1 and its bit is cleared.
                    span.endString = s;
                    span.finger = finger;
                    fingerSpanBitmask |= (1 << (finger-1));
                }
                else {
                    span.finger = -1;
                    fingerSpanBitmask &= ~(1 << (finger-1));
                }
            }
        }
        // At least one bar exists. A bar is dropped if it crosses a string whose own fret is
        // lower, because the bar would cover that note.
        if (fingerSpanBitmask > 0) {
            // We have conflicts.

            // Create a map here of larger value for each string.
            int[] values = new int[] {-2, -2, -2, -2, -2, -2};
            int[] finger = new int[] {-2, -2, -2, -2, -2, -2};

            for (FView.FingerPlacement span: fretSpans) {
                if (span.finger > 0) {
                    for (int i = span.startString; i <= span.endString; i++) {
                        // When bars overlap on a string, the higher-fret bar wins that string, and
                        // finger keeps its zero-based index.
                        if (values[i] < span.fret) {
                            values[i] = span.fret;
                            finger[i] = span.finger - 1;
                        }
                    }
                }
            }

            for (int i = 0; i < fretnumber.length; i++) {
                // Example: finger 1 bars fret 3 over strings 0..5 while string 2 is open (0). Then
                // values[2] is 3, which is greater than 0, so bar 1 is invalidated and its strings
                // are drawn as single dots.
                if (values[i] > -2 && values[i] > fretnumber[i]) {
                    if (finger[i] >=0 && finger[i] < fretSpans.size())
                        //Invalidate.
                        fretSpans.get(finger[i]).finger = -1;
                }
            }
        }

        // The dark board rectangle is painted only for themes other than 1 and 2.
        if (theme != 1 && theme != 2) {
            // Draw the gridlayout rectangle
            float indentX,
                    indentY,
                    sizeX,
                    sizeY;

            // drawRect takes left, top, right and bottom, so sizeX and sizeY are end coordinates
            // rather than widths. A right hand leaves a full cell on the left for fret labels and
            // half a cell on the right, and a left hand mirrors this.
            if (vertical) {
                float cellSize = gridlayout.cellSize;
                indentX = rightHand ? cellSize : cellSize/2;
                indentY = cellSize;
                sizeX = rightHand ? cellSize / 2 : cellSize;
                sizeX = gridlayout.width - sizeX;
                sizeY = gridlayout.height;
            }
            else {
                indentX = rightHand ? gridlayout.cellSize : 0;
                indentY = gridlayout.cellSize / 2;

                // The horizontal layout swaps the roles of the metrics: height runs along x and
                // width along y.
                sizeX = rightHand ? gridlayout.height : gridlayout.height - gridlayout.cellSize;
                sizeY = gridlayout.width - gridlayout.cellSize;
            }

            paint.setColor(Color.DKGRAY);

            // Fill with color
            paint.setStyle(Paint.Style.FILL);

            // Draw
            canvas.drawRect(
                    indentX + gridlayout.offsetX,
                    indentY + gridlayout.offsetY,
                    sizeX + gridlayout.offsetX,
                    sizeY + gridlayout.offsetY,
                    paint);
        }

        // Draw the fret numbers
        paint.setColor(mutedColor);
        // Fret labels use mutedColor, so the theme also decides their color.
        paint.setTextSize(gridlayout.fretTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        float fretX, fretY;
        int flo, // First fret num position
                fnum; // Current fret number to draw

        // Determine first fret number
        flo = 1;
        // Example: maxFret 7 gives flo 4, so with fretCount 5 the labels read 4, 5, 6 and 7. Any
        // maxFret up to 4 keeps the labels starting at 1.
        if (maxFret > 4) {
            flo = maxFret - 4 + 1;
        }

        if (vertical) {
            fretX = rightHand ? gridlayout.cellSize / 2 : gridlayout.width - gridlayout.cellSize / 2;
            // The first label sits below the nut line, at its thickness plus half a fret gap. Half
            // the text size is added to move the baseline down toward the center of that gap.
            fretY = gridlayout.cellSize + gridlayout.fretThickness + gridlayout.fretGap / 2 + gridlayout.fretTextSize / 2;
            fretX += gridlayout.offsetX;
            fretY += gridlayout.offsetY;

            // Draw the fret numbers, one per fret below the nut
            for (int scale = 0; scale < gridlayout.fretCount - 1; scale++) {

                // The index reaches flo + fretCount - 2, so NUMBERS must be at least that long.
                canvas.drawText(NUMBERS[scale + flo], fretX, fretY, paint);
                // One fretStep per label keeps each label level with the middle of its fret gap.
                fretY += gridlayout.fretStep;
            }
        } else {

            fretX = rightHand ?
                    gridlayout.cellSize + gridlayout.fretThickness + gridlayout.fretGap / 2 :
                    gridlayout.height - (gridlayout.cellSize + gridlayout.fretThickness + gridlayout.fretGap / 2);
            // Horizontal labels run along the bottom, half a cell in from the far edge.
            fretY = gridlayout.width - gridlayout.cellSize / 2 + gridlayout.fretTextSize / 2;
            fretX += gridlayout.offsetX;
            fretY += gridlayout.offsetY;

            for (int scale = 0; scale < gridlayout.fretCount - 1; scale++) {

                canvas.drawText(NUMBERS[scale + flo], fretX, fretY, paint);

                // A left-handed horizontal neck counts frets from right to left.
                if (rightHand)
                    fretX += gridlayout.fretStep;
                else
                    fretX -= gridlayout.fretStep;

            }
        }

        // Grid lines / Frets
        paint.setColor(theme == 0 || theme == 2 ? Color.LTGRAY : Color.BLACK);

        // Set style b
        paint.setStyle(Paint.Style.FILL);

        // Draw the gridlayout rows
        if (vertical) {
            float xStartScale, xEndScale, yScale;
            // Themes 1 and 2 draw no background, so their fret lines are inset an extra half cell
            // on the nut side.
            if (theme == 1 || theme == 2) {
                xStartScale = rightHand ? gridlayout.cellSize * 1.5f : gridlayout.cellSize;
                xEndScale = rightHand ? gridlayout.width - gridlayout.cellSize : gridlayout.width - gridlayout.cellSize * 1.5f;
            }
            else {
                xStartScale = rightHand ? gridlayout.cellSize : gridlayout.cellSize / 2;
                xEndScale = rightHand ? gridlayout.width - gridlayout.cellSize / 2 : gridlayout.width - gridlayout.cellSize;
            }
            xStartScale += gridlayout.offsetX;
            xEndScale += gridlayout.offsetX;
            yScale = gridlayout.cellSize;
            yScale += gridlayout.offsetY;
            // flo now holds the index of the last line. The break comes after drawing, so
            // fretCount lines are drawn, with the nut at index 0 and no step past the last line.
            flo = gridlayout.fretCount - 1;
            for (fnum = 0; ; fnum++) {
                canvas.drawRect(xStartScale, yScale,
                        xEndScale, yScale + gridlayout.fretThickness,
                        paint);
                if (fnum >= flo) {
                    break;
                }
                yScale += gridlayout.fretStep;
            }

        } else {
            float xStartScale, xEndScale, yStartScale, yEndScale;
            // Horizontal frets are upright bars fretThickness wide; a left-handed neck starts them
            // one cell plus one thickness in from the right edge.
            xStartScale = rightHand ? gridlayout.cellSize : gridlayout.height - gridlayout.cellSize - gridlayout.fretThickness;
            xEndScale = gridlayout.fretThickness + xStartScale;
            xStartScale += gridlayout.offsetX;
            xEndScale += gridlayout.offsetX;
            if (theme == 1 || theme == 2) {
                yStartScale = gridlayout.cellSize;
                yEndScale = gridlayout.width - gridlayout.cellSize * 1.5f;
            }
            else {
                yStartScale = gridlayout.cellSize / 2f;
                yEndScale = gridlayout.width - gridlayout.cellSize;
            }
            yStartScale += gridlayout.offsetY;
            yEndScale += gridlayout.offsetY;
            flo = gridlayout.fretCount - 1;
            for (fnum = 0; ; fnum++) {
                canvas.drawRect(xStartScale, yStartScale,
                        xEndScale, yEndScale,
                        paint);
                if (fnum >= flo) {
                    break;
                }

                if (rightHand) {
                    xStartScale += gridlayout.fretStep;
                    xEndScale += gridlayout.fretStep;
                }
                else {
                    xStartScale -= gridlayout.fretStep;
                    // The end is rebuilt from the new start rather than stepped on its own; this
                    // gives the same width as the right-handed branch.
                    xEndScale = gridlayout.fretThickness + xStartScale;
                }
            }
        }

        // Strings
        paint.setStyle(Paint.Style.STROKE);

        // Draw the strings

        int normalcolors[][] = new int[][] {
            { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFF7FFC8, 0xFFF5FFBE, 0xFFFFCFAC, 0xFFFFB781},
            { 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000 },
            { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF }
        };

        // Width multipliers of the base string width, per theme
        float[][] stringwidths = new float[3][];
        // Theme 0 widens the three lowest strings (indexes 3 to 5) to 1.25, 2 and 3 times the base
        // width.
        stringwidths[0] = new float[] { 1f, 1f, 1f, 1.25f, 2f, 3f };

        // Themes 1 and 2 use density as the multiplier, so every string is stringWidth times
        // density wide.
        stringwidths[1] = new float[] { density, density, density, density, density, density };
        stringwidths[2] = new float[] { density, density, density, density, density, density };

        float xStartScale, xEndScale, yScale;
        if (vertical) {
            // In the vertical layout string 0 is drawn at the right for a right hand and at the
            // left for a left hand, and each next string moves one cell inward.
            xStartScale = rightHand ? gridlayout.width - gridlayout.cellSize : gridlayout.cellSize;
            xStartScale += gridlayout.offsetX;
            yScale = gridlayout.cellSize;
            float yStart = yScale + gridlayout.offsetY;
            float yEnd = gridlayout.height + gridlayout.offsetY;
            for (fnum = 0; fnum < 6; fnum++) {
                float currentLineWidth = gridlayout.stringWidth * stringwidths[theme][fnum];
                // The vertical branch never draws a string thinner than 1 pixel; the horizontal
                // branch below has no such floor.
                currentLineWidth = currentLineWidth < 1 ? 1 : currentLineWidth;
                drawString(
                        canvas,
                        xStartScale,
                        yStart,
                        xStartScale,
                        yEnd,
                        fnum,
                        normalcolors[theme][fnum],
                        currentLineWidth,
                        paint);
                xStartScale += rightHand ? -gridlayout.cellSize : gridlayout.cellSize;
            }

        }
        else {

            xStartScale = rightHand ? gridlayout.cellSize : gridlayout.height - gridlayout.cellSize;
            xStartScale += gridlayout.offsetX;
            yScale = gridlayout.cellSize;
            yScale += gridlayout.offsetY;
            // Horizontal strings run from the nut to the far edge: gridlayout.height for a right
            // hand and 0 for a left hand.
            xEndScale = (rightHand ? gridlayout.height : 0) + gridlayout.offsetX;
            for (fnum = 0; fnum < 6; fnum++) {
                float currentLineWidth = gridlayout.stringWidth * stringwidths[theme][fnum];
                drawString(
                        canvas,
                        xStartScale,
                        yScale,
                        xEndScale,
                        yScale,
                        fnum,
                        normalcolors[theme][fnum],
                        currentLineWidth,
                        paint);
                yScale += gridlayout.cellSize;
            }
        }
        // A capo of 0 draws nothing; any other value draws a disc carrying the number plus a bar
        // across the board.
        if (capo != 0){
            // Draw the capo
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);
            if (vertical) {
                float nutPositionX = gridlayout.width - gridlayout.cellSize /2;
                float centerY = gridlayout.cellSize /2;
                float circleCenterX = gridlayout.offsetX + centerY;
                float circleCenterY = gridlayout.offsetY + centerY;
                float squareDeltaCircleRadius = gridlayout.dotRadius;
                // The disc sits at the left end for a right hand and at the right end for a left
                // hand. The bar always runs between those two x positions, so it spans the board
                // in both cases.
                canvas.drawCircle(rightHand ?  circleCenterX : gridlayout.offsetX+nutPositionX,
                            circleCenterY, gridlayout.dotRadius, paint);
                canvas.drawRect(circleCenterX, circleCenterY-squareDeltaCircleRadius,
                        gridlayout.offsetX+nutPositionX,
                            circleCenterY+squareDeltaCircleRadius, paint);
                paint.setColor(Color.BLACK);
                paint.setTextSize(gridlayout.fretTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                // The baseline drops by a third of the text size so the digit sits roughly
                // centered in the disc.
                canvas.drawText(String.valueOf(capo),
                        rightHand ? circleCenterX : gridlayout.offsetX+nutPositionX,
                        circleCenterY + (gridlayout.fretTextSize/3), paint);
            }
            else {
                // In the horizontal layout the disc sits near the bottom edge, and the bar rises
                // from half a cell below the top down to the disc's center.
                float nutPositionY = gridlayout.width - gridlayout.cellSize /2;
                float centerX = rightHand ?
                        (gridlayout.cellSize /2) :
                        gridlayout.width - (gridlayout.cellSize /2);
                float deltaGridY = gridlayout.cellSize /2;
                float startCapoY = nutPositionY;
                float circleCenterX = gridlayout.offsetX + centerX;
                float circleCenterY = gridlayout.offsetY + startCapoY;
                float squareDeltaCircleRadius = gridlayout.dotRadius;
                canvas.drawCircle(circleCenterX, circleCenterY, gridlayout.dotRadius, paint);
                canvas.drawRect(circleCenterX-squareDeltaCircleRadius, deltaGridY+gridlayout.offsetY,
                        circleCenterX+squareDeltaCircleRadius, circleCenterY, paint);
                paint.setColor(Color.BLACK);
                paint.setTextSize(gridlayout.fretTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(capo),
                        circleCenterX,
                        circleCenterY + (gridlayout.fretTextSize/3), paint);
            }
        }
        // fretY becomes the baseline offset that centers finger numbers inside the dots.
        fretX = gridlayout.fingerTextSize / 3;
        fretY = fretX;


        // Place to start the display of finger positions
        // Let's assume
        flo = maxFret > 4 ? maxFret - 4 : 0;

        // Points
        paint.setTextSize(gridlayout.fingerTextSize);

        // Bars are drawn at half alpha (0x80) in a color chosen by theme, so dots and strings stay
        // visible through them.
        int spanColor = 0x8000FFFF;
        if (theme == 0) {
            spanColor = 0x8000FFFF;
        }
        else if (theme == 1) {
            spanColor = 0x80444444;
        }
        else if (theme == 2) {
            spanColor = 0x80FFFFFF;
        }

        for (FView.FingerPlacement span: fretSpans) {
            if (span.finger > 0) {
                float x1, y1, x2, y2;
                int relativeFret;

                // The same shift as flo: with maxFret 7, frets move down by 3, so fret 4 lands on
                // the first row, labeled 4.
                relativeFret = maxFret > 4 ? maxFret - 4 : 0;
                // p and q are the bar's end strings at one fret. Vertical x values are ordered by
                // hand because string 0 lies on the right for a right hand. dotRadius widens the
                // rectangle along the neck to match the dot diameter.
                Point p = gridlayout.pointAt(span.startString, span.fret - relativeFret, vertical, rightHand);
                Point q = gridlayout.pointAt(span.endString, span.fret - relativeFret, vertical, rightHand);
                if (vertical) {
                    x1 = rightHand ? q.x : p.x;
                    x2 = rightHand ? p.x : q.x;
                    y1 = p.y - gridlayout.dotRadius;
                    y2 = q.y + gridlayout.dotRadius;
                } else {
                    x1 = p.x - gridlayout.dotRadius;
                    x2 = q.x + gridlayout.dotRadius;
                    y1 = p.y;
                    y2 = q.y;
                }

                paint.setColor(spanColor);
                paint.setStyle(Paint.Style.FILL);
                // Bars are painted before the dots so the dots cover their ends.
                canvas.drawRect(x1, y1, x2, y2, paint);
            }
        }

        // For each string
        for (fnum = 0; fnum < fretnumber.length; fnum++) {

            // Each string's fret is shifted by flo, the same offset used for bars and labels.
            // Muted strings (-1) still get a point, which places their cross.
            Point point = gridlayout.pointAt(fnum, fretnumber[fnum] - flo, vertical, rightHand);

            // Fill paint
            paint.setStyle(Paint.Style.FILL);
            // Open strings (0) also get a filled dot; only negative frets get the muted cross
            // instead.
            if (fretnumber[fnum] >= 0) {

                // Draw the markers (dots) on the fret positions

                // Marker color
                paint.setColor(fingerColor);

                canvas.drawCircle(point.x, point.y, gridlayout.dotRadius, paint);
            }
            else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(gridlayout.cellSize / 8);

                paint.setColor(mutedColor);
                // The two crossing lines run from the points at 45 to 225 degrees and from 135 to
                // 315 degrees, at dotRadius around the string point. They are stroked with
                // mutedColor at an eighth of a cell.
                PointF r = O6View.pointOnCircle(
                        point.x,
                        point.y,
                        gridlayout.dotRadius,
                        45
                );
                PointF s = O6View.pointOnCircle(
                        point.x,
                        point.y,
                        gridlayout.dotRadius,
                        225
                );

                canvas.drawLine(r.x, r.y, s.x, s.y, paint);

                r = O6View.pointOnCircle(
                        point.x,
                        point.y,
                        gridlayout.dotRadius,
                        135
                );
                s = O6View.pointOnCircle(
                        point.x,
                        point.y,
                        gridlayout.dotRadius,
                        315
                );
                canvas.drawLine(r.x, r.y, s.x, s.y, paint);
            }
            // The outline is one density unit wide and is drawn over the fill in black for every
            // theme.
            if (fretnumber[fnum] >= 0) {
                // Marker outline
                paint.setStrokeWidth(density);
                paint.setStyle(Paint.Style.STROKE);

                paint.setColor(Color.BLACK);
                canvas.drawCircle(point.x, point.y, gridlayout.dotRadius, paint);

            }

            // A finger value of 0 prints nothing. Other values index NUMBERS, so they must stay
            // within 0..24.
            if (fingersindex[fnum] > 0) {
                // Print finger positions
                paint.setColor(numberColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(
                        NUMBERS[fingersindex[fnum]],
                        point.x,
                        point.y + fretY,
                        paint);
            }
        }
    }

    /**
     * Sets the chord frets and fingers to display.
     */
    public final void setChordData(List<Integer> frets, List<Integer> fingers) {

        // Each list must hold at most six entries, or the arrays overflow. A shorter list leaves
        // the remaining strings with their previous values.
        int fnum = 0;
        for (int fret: frets) {
            if (fret > 0) {
                // A positive value is stored minus ChordCodec.tuning for that string; zero or
                // negative becomes -1, which marks the string as muted for drawing and touch.
                fretnumber[fnum] = fret - ChordCodec.tuning[fnum];
            }
            else {
                fretnumber[fnum] = -1;
            }

            fnum++;
        }

        fnum=0;
        for (int f: fingers) {
            fingersindex[fnum++] = f;
        }

        // Overrides belong to the previous chord, so they are cleared here. maxFret is recomputed
        // because it sets both the first fret label and the row shift.
        Arrays.fill(stringColorOverrides, 0);
        maxFret = getMaxFret();
    }

    /**
     * Returns the largest positive fret, or 0 when every string is open or muted.
     */
    private int getMaxFret() {

        int maxFret=0;
        for (int i:
             fretnumber) {
            if (i>0 && i > maxFret)
                maxFret = i;
        }
        return maxFret;
    }

    /**
     * Draws from (i, j) to (k, l). The width and color are set on this.paint but the line uses the
     * paint argument; drawBoard passes this.paint, so the settings take effect there.
     */
    public final void drawString(
            Canvas c,
            float i,
            float j,
            float k,
            float l,
            int fnum,
            int normalcolor,
            float wdth,
            Paint paint) {

        if (stringColorOverrides[fnum] != 0) {
            this.paint.setStrokeWidth(wdth);
            this.paint.setColor(stringColorOverrides[fnum]);
        }
        else {
            this.paint.setStrokeWidth(wdth);
            this.paint.setColor(normalcolor);

        }
        c.drawLine(i, j, k, l, paint);
    }

    /**
     * The draw callback.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBoard(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // gridlayout is measured only when the bounds change, using the view's own width and
        // height; drawBoard relies on those metrics.
        if (changed)
            gridlayout.measure(right - left, bottom - top);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080, height 1920 and minusHeight 300 give h = min(1080, 1620) = 1080 and
        // a square view. With height 1000, h is 700 while w stays 1080.
        int h = Math.min(w, MeasureSpec.getSize(heightMeasureSpec) - minusHeight);

        // Square measurements
        w = Math.max(w, h);

        setMeasuredDimension(w, h);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (stringStrokeListener == null) {
            // Nothing to process here.
            return false;
        }

        // Masking removes the pointer index, so secondary pointer actions fall through to the
        // final return.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {

            // Cache the string positions and the touch bounds
            case MotionEvent.ACTION_DOWN: {
                // The start of the swipe; the first ACTION_MOVE measures its segment from here.
                touchX = event.getX();
                touchY = event.getY();

                // Recompute only when orientation or handedness changed
                if (!touchState.initialized ||
                        touchState.vertical != vertical ||
                        touchState.rightHand != rightHand) {

                    touchState.initialized = true;
                    touchState.vertical = vertical;
                    touchState.rightHand = rightHand;
                    // Each string's coordinate across the neck is taken at fret 1. The band along
                    // the neck runs from half a fret gap before fret 1 to the far edge. For a
                    // left-handed horizontal neck minBound exceeds maxBound, which is why the test
                    // below is reversed in that case.
                    for (int i = 0; i < touchState.stringPositions.length; i++) {
                        Point guitarsCoordinatePoint = gridlayout.pointAt(
                                i,
                                1,
                                vertical,
                                rightHand);

                        if (vertical) {
                            touchState.stringPositions[i] = guitarsCoordinatePoint.x;
                            touchState.minBound = guitarsCoordinatePoint.y - gridlayout.fretGap / 2;
                            touchState.maxBound = gridlayout.height + gridlayout.offsetY;
                        } else {
                            touchState.stringPositions[i] = guitarsCoordinatePoint.y;
                            if (!rightHand) {
                                touchState.minBound = guitarsCoordinatePoint.x + gridlayout.fretGap / 2;
                                touchState.maxBound = gridlayout.offsetX;
                            } else {
                                touchState.minBound = guitarsCoordinatePoint.x - gridlayout.fretGap / 2;
                                touchState.maxBound = gridlayout.width + gridlayout.offsetX;
                            }
                        }
                    }
                }
                break;
            }
            // Report the strings crossed by the move
            case MotionEvent.ACTION_MOVE: {

                float x1 = event.getX();
                float y1 = event.getY();
                float x = touchX;
                float y = touchY;


                // A move counts only if both the previous and the current point lie inside the
                // band along the neck.
                boolean touchAllowed = false;
                if (vertical) {
                    if (touchState.minBound <= y &&
                            y <= touchState.maxBound &&
                            touchState.minBound <= y1 &&
                            y1 <= touchState.maxBound) {
                        touchAllowed = true;
                    }
                }
                else if (rightHand) {
                    if (touchState.minBound <= x &&
                            x <= touchState.maxBound &&
                            touchState.minBound <= x1 &&
                            x1 <= touchState.maxBound) {
                        touchAllowed = true;
                    }

                }
                else {
                    if (touchState.minBound >= x &&
                            x >= touchState.maxBound &&
                            touchState.minBound >= x1 &&
                            x1 >= touchState.maxBound) {
                        touchAllowed = true;
                    }
                }

                boolean handled = false;
                if (touchAllowed) {
                    Arrays.fill(touchState.selected, false);

                    float bound1, bound2;
                    if (vertical) {
                        bound1 = x1;
                        bound2 = x;
                    }
                    else {
                        bound1 = y1;
                        bound2 = y;
                    }
                    // The bounds are swapped so bound1 is the larger. Example: a vertical move
                    // from x 120 to x 170 selects a string at x 150, while a string exactly at 170
                    // is not selected.
                    if (bound2 > bound1) {
                        float t = bound1;
                        bound1 = bound2;
                        bound2 = t;
                    }
                    for (int i = 0; i < touchState.stringPositions.length; i++) {
                        // Muted strings (fret -1) are never reported, even when the swipe crosses
                        // them.
                        if (fretnumber[i] > -1 &&
                                (bound2 < touchState.stringPositions[i] &&
                                        touchState.stringPositions[i] < bound1)) {
                            touchState.selected[i] = true;
                            handled = true;
                        }
                    }
                }

                // The stored point advances even when the move is rejected, so each event covers
                // only its own segment and a string is not reported twice.
                touchX = x1;
                touchY = y1;
                if (handled) {
                    for (int i = 0; i < touchState.selected.length; i++) {
                        if (touchState.selected[i]) {
                            // Each crossed string sends message 1000, with the string index in
                            // arg1 and the capo in arg2, to the fragment's handler. Nothing is
                            // sent while soundPlayer is null.
                            ChordViewStrokeListener listener = (ChordViewStrokeListener) stringStrokeListener;
                            if (listener.fragment.soundPlayer != null) {
                                Message message = new Message();
                                message.what = 1000;
                                message.arg1 = i;
                                message.arg2 = capo;
                                listener.fragment.handler.sendMessage(message);
                            }
                        }
                    }
                }
            }
            break;
            // Lifting the finger goes through performClick. Every action returns true so the view
            // keeps receiving the gesture.
            case MotionEvent.ACTION_UP:
                performClick();
        }
        return true;
    }

    @Override
    public final boolean performClick() {
        // Clearing the stored point ends the swipe; the next ACTION_DOWN sets it again.
        touchX = 0;
        touchY = 0;
        return super.performClick();
    }

    /**
     * Sets the listener notified when strings are stroked
     */
    public void setOnStringStrokeListener(StringStrokeListener strokeListener) {

        this.stringStrokeListener = strokeListener;

    }

    public void setCapo(int capo) {
        this.capo = capo;
    }

    public void setMinusHeight(int minusHeight) {
        // The argument is in density-independent units and is stored in pixels.
        this.minusHeight = (int) (minusHeight * density);
    }

    public void setRightHand(boolean rightHand) {
        this.rightHand = rightHand;
    }

    public void setTheme(int theme) {
        this.theme = theme;

        // Re-measures with the current size only once a layout has measured the grid.
        if (gridlayout.width > 0 && gridlayout.height > 0) {
            gridlayout.measure(gridlayout.width, gridlayout.height);
        }

        // drawBoard indexes its color and width tables by theme, so only 0, 1 and 2 can be drawn.
        // Other values fall to the default colors here.
        switch (theme) {
            case 1:
                fingerColor = Color.BLACK;
                numberColor = Color.WHITE;
                mutedColor = Color.BLACK;
                break;
            case 2:
                fingerColor = Color.WHITE;
                numberColor = Color.BLACK;
                mutedColor = Color.WHITE;
                break;
            default:
            case 0:
                fingerColor = Color.CYAN;
                numberColor = Color.BLACK;
                mutedColor = getResources().getColor(R.color.textOnDark);
        }
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Touch geometry shared between ACTION_DOWN and ACTION_MOVE. selected is refilled on each
     * accepted move, and stringPositions has one entry per string.
     */
    public static final class TouchState {
        public boolean initialized;
        public boolean vertical;
        public boolean rightHand;
        public float minBound;
        public float maxBound;
        public boolean[] selected = new boolean[6];
        public float[] stringPositions = new float[6];
    }
}
