/*
 * Draws a vertical six-string fretboard chord chart and lets the user pick a string and fret by
 * tapping it. FretboardLayout turns the view width and capo into pixel metrics in onMeasure,
 * onLayout and setCapo, and every drawing and hit-test coordinate in onDraw and onTouchEvent is
 * built from them. onDraw reads the per-string fret and finger arrays and groups strings that
 * share a finger and fret into FingerPlacement barres. It then paints the board, fret numbers,
 * strings, capo, barres and dots. A tap writes the chosen fret into stringFretArray, sets that
 * string's finger to -1, reports the change to the PatternSelectCallback if one is set, and
 * redraws; the rightHand flag mirrors both drawing and hit-testing.
 */
package com.midador.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.chord.view.PatternSelectCallback;

/**
 * Keeps the chord shape in two six-entry arrays indexed by string. Index 0 is drawn nearest the
 * right edge in right-hand mode and nearest the left edge otherwise.
 */
public class FView extends View {

    //    비율
    private static final float SCALE_RATIO = (float) 0x6;
    /**
     * String stroke width is this fraction of the dot radius, before the per-string width factor
     * is applied.
     */
    private static final float FRET_WIDTH_RATIO = 0.1F;
    /**
     * Dot diameter as a fraction of the string spacing, so dotRadius works out to 0.45 spacings.
     */
    private static final float MARK_DOT_SIZE_RATIO = 0.9F;
    /**
     * Multiplier on the fret bar thickness, which is one eighth of the string spacing.
     */
    private static final float DOT_SIZE_RATIO = 1f;
    /**
     * Vertical gap between fret bars, in string spacings; together with the bar thickness it sets
     * one row step.
     */
    private static final float FRET_DISTANCE_RATIO = 1.5f;
    /**
     * Also used for the capo number drawn on the capo bar.
     */
    private static final float FRET_NUMBER_RATIO = 0.5F; //브릿지에서 생성한 번호 크기
    /**
     * Text size of the finger numbers printed inside dots, as a fraction of the string spacing.
     */
    private static final float FINGER_NUMBER_RATIO = 0.6F; //좌클릭한 손가락 넘버

    /**
     * Finger number per string. Values 1 to 4 take part in barre detection, any value above zero
     * is printed inside the dot, and 0 or -1 (written after a tap) print nothing.
     */
    public final int fingerArray[] = new int[6];
    /**
     * Four reusable placements, one per finger 1 to 4, stored at index finger-1. They are created
     * on the first draw and reset on every later draw.
     */
    public final ArrayList<FingerPlacement> fingers = new ArrayList<>();


    /**
     * Shared by every drawing step, so each step sets the color, style and sizes it needs before
     * it paints.
     */
    public final Paint paint = new Paint();
    /**
     * 브릿지에 카포
     */
    public int capo;

    public boolean rightHand = true;
    public FretboardLayout layout = new FretboardLayout();
    /**
     * Fret per string; 0 draws no dot. The array passed to setFretArray is kept as-is, so taps
     * write into the caller's array.
     */
    public int[] stringFretArray = new int[6];
    /**
     * Holds the 1-based string index picked by the last tap, or 0 before any tap; that string's
     * dot gets a second color.
     */
    public int touchedFret;
    /**
     * Touch-down point. It is set to -1 once a drag goes past one string spacing and reset to 0
     * after each tap.
     */
    public float touchDownX, touchDownY;
    public PatternSelectCallback clickListener;

    /**
     * Rebuilds the barre placements from the arrays, then paints back to front so later layers sit
     * on top: board, fret labels, fret bars, strings, capo, barres, dots and finger numbers.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] fingerArr = fingerArray;
        int[] fretArr = stringFretArray;
        //손가락 task - 겹 fret 삭제
        if (fingers.size() == 0) {
            // On the first draw, fills the list with one placement per finger, because the barre
            // pass indexes it by finger-1 and expects all four to exist.
            for (int text = 0; text < 4; text++) {
                fingers.add(new FingerPlacement());
            }
        } else {
            // Later draws clear the previous frame's state instead of allocating new objects.
            for (FingerPlacement f : fingers) {
                f.finger = 0;
                f.fret = 0;
                f.startString = 0;
                f.endString = 0;
            }
        }
        // Bit finger-1 is set while that finger covers two or more strings at one fret.
        int fretMask = 0;
        for (int string = 0; string < fingerArr.length; string++) {
            int fingr = fingerArr[string];
            // Fingers outside 1 to 4, including 0 and the -1 written after a tap, are ignored by
            // barre detection.
            if (fingr > 0 && fingr <= 4) {       // there is a finger on this string
                FingerPlacement finPl = fingers.get(fingr - 1);      //get the placement object of this finger
                // A finger marked -1 stays excluded for the rest of this pass.
                if (finPl.finger >= 0) {                     // finger not tagged as robbed
                    // The first string with this finger only records its start and fret, leaving
                    // finger at 0, so a single string never becomes a barre. A fret of 0 leaves
                    // the placement unstarted, so the next string with this finger starts it
                    // again.
                    if (finPl.fret == 0) {                  // finger placement not started
                        int fret = fretArr[string];
                        finPl.startString = string;
                        finPl.fret = fret;
                    } else if (finPl.fret == fretArr[string]) {      // finger continues on the same fret
                        finPl.endString = string;
                        finPl.finger = fingr;
                        fretMask |= 1 << (fingr - 1);
                    } else {                            // finger was robbed
                        // The same finger on a different fret cancels the barre and clears its
                        // mask bit.
                        finPl.finger = -1;
                        fretMask &= ~(1 << (fingr - 1));
                    }
                }
            }
        }
        // if a finger is listed in the mask then strip it off if it touches lower than a higher finger
        if (fretMask > 0) {
            // For each string, len keeps the highest barre fret covering it and maxf the list
            // index of that barre's finger; -2 marks strings that no barre covers.
            int f = 0;
            int[] len = {-2, -2, -2, -2, -2, -2};
            int[] maxf = {-2, -2, -2, -2, -2, -2};
            for (FingerPlacement fPl : fingers) {
                if (fPl.finger > 0) {
                    // Every string from startString to endString counts as covered, even one that
                    // does not use this finger.
                    for (int i = fPl.startString; i <= fPl.endString; i++) {
                        if (len[i] < fPl.fret) {
                            len[i] = fPl.fret;
                            maxf[i] = fPl.finger - 1;
                        }
                    }
                }

            }
            // then strip the finger that is below highest finger
            for (f = 0; f < fretArr.length; f++) {
                // A covered string whose own fret is lower than the highest barre over it cancels
                // that barre, so no rectangle is drawn for it. For example, a barre at fret 3
                // spanning strings 0 to 4, with string 2 at fret 2, is dropped.
                if (len[f] > -2) {
                    if (len[f] > fretArr[f]) {
                        if (maxf[f] >= 0 && maxf[f] < fingers.size())
                        {
                            fingers.get(maxf[f]).finger = -1;
                        }
                    }
                }
            }


        }
        paint.setColor(-12303292);    //dark grey
        paint.setStyle(Paint.Style.FILL);

        //fret board different layout for right handed and left handed
        float boardLeft;
        float boardRightMargin;
        // In right-hand mode the board starts one full spacing in, leaving the fret-number column
        // on the left. In left-hand mode that column is on the right.
        if (rightHand) {
            boardLeft = layout.stringSpacing;
            boardRightMargin = layout.stringSpacing / 2;
        } else {
            boardLeft = layout.stringSpacing / 2;
            boardRightMargin = layout.stringSpacing;
        }
        canvas.drawRect(
                boardLeft,
                0.0F,
                layout.width - boardRightMargin,
                layout.height,
                paint);// 기타 전체 틀
        paint.setColor(-3355444);  // light grey
        paint.setTextSize(layout.fretNumberSize);
        paint.setTextAlign(Align.CENTER);
        paint.setStyle(Style.FILL);
        float fretStep = layout.fretHeight + layout.fretGap;
        float textX; //브릿지 아래 번호가 적힐 x 위치
        if (rightHand)
            textX = layout.stringSpacing / 2;
        else
            textX = layout.width - layout.stringSpacing / 2;
        // Label baseline: half a row step down plus half the text size. With spacing 100 that is
        // 81.25 + 25 = 106.25.
        float textBaseY = fretStep / 2.0F + layout.fretNumberSize / 2.0F; //브릿지 아래 위치

        //브릿지 아래에 번호를 붙이는 파트, capo가 있으면 첫 칸은 건너뜀
        for (int fret = 0; fret < layout.fretCount; fret++) {
            String label;
            // With a capo, row 0 holds the capo, so it gets no label and row r shows NUMBERS[r].
            // Without a capo, row r shows NUMBERS[r+1], since the top row is fret 1.
            if (capo > 0) {
                if (fret == 0)
                    continue;
                label = GView.NUMBERS[fret];
            } else {
                label = GView.NUMBERS[fret + 1];
            }
            canvas.drawText(label, textX, fret * fretStep + textBaseY, paint);
        }
        paint.setColor(-3355444);
        paint.setStyle(Style.FILL);
        //body 부분을 draw
        float barLeft;
        float barRight;
        if (rightHand) {
            barLeft = layout.stringSpacing;
            barRight = layout.width - layout.stringSpacing / 2;
        } else {
            barLeft = layout.stringSpacing / 2;
            barRight = layout.width - layout.stringSpacing;
        }

        // Draws one bar at the top of each of the fretCount rows.
        float barStep = layout.fretHeight + layout.fretGap;
        float barY = 0;
        int bar = 0;
        while (bar < layout.fretCount) {
            canvas.drawRect(barLeft, barY, barRight, barY + layout.fretHeight, paint);
            barY += barStep;
            bar++;
        }

        // One extra bar closes the last row, so fretCount+1 bars are drawn in all; the view height
        // leaves a further half gap below it.
        canvas.drawRect(
                barLeft,
                barY,
                barRight,
                barY + layout.fretHeight,
                paint); //마지막 fret
        paint.setStyle(Style.STROKE);
        //string색깔 배정
        int[] colorArr = {
                -1,
                -1,
                -524344,
                -655426,
                -12372,
                -18559
        };
        // Base thickness per string, scaled by strokeScale. Right-hand mode reads this table and
        // the color table backwards, so data string 0 always gets the first entry.
        float[] widths = {
                1.0F,
                1.0F,
                1.0F,
                1.25F,
                2.0F,
                3.0F};
        // Lines start one and a half spacings in for right-hand mode and one spacing in for
        // left-hand mode, then step by one spacing. This matches the dot x positions below.
        float leftString; //가장 왼쪽 줄의 좌표 (왼잡 or 오잡)
        if (rightHand)
            leftString = layout.stringSpacing + layout.stringSpacing / 2;
        else
            leftString = layout.stringSpacing;

        int stringIndex = 0;
        while (stringIndex < 6) {
            float baseWidth;
            if (rightHand) {
                baseWidth = widths[5 - stringIndex];
            } else
                baseWidth = widths[stringIndex];
            // With spacing 100, strokeScale is 4.5, giving widths from 4.5 up to 13.5. On narrow
            // views the clamp keeps every string at least one pixel wide.
            float scaledWidth = layout.strokeScale * baseWidth;
            float strokeWidth;
            if (scaledWidth < 1.0F) {
                strokeWidth = 1.0F;           //최소 1은 보장해놓음
            } else
                strokeWidth = scaledWidth;

            paint.setStrokeWidth(strokeWidth);

            int color;
            if (rightHand)
                color = colorArr[5 - stringIndex];
            else
                color = colorArr[stringIndex];
            paint.setColor(color);
            //세로좌표값: 0~layout.height
            canvas.drawLine(leftString, 0.0F, leftString, layout.height, paint);
            stringIndex++;
            leftString += layout.stringSpacing;    //기타 줄 사이의 간격
        }

        //capo 카포를 그리는 파트
        if (capo != 0) {
            // The capo is a rounded bar across row 0: two end circles of radius spacing/2 joined
            // by a rectangle, with the capo number centered on it in black.
            paint.setColor(-3355444);
            paint.setStyle(Style.FILL);
            if (rightHand) {
                //capo x, y좌표별로 변수로 저장
                float capoStartX = layout.stringSpacing + layout.stringSpacing / 3;
                // In right-hand mode the ends sit a third of a spacing inside the board edges,
                // which are at spacing and width - spacing/2.
                float capoEndX = layout.width - layout.stringSpacing / 2 - layout.stringSpacing / 3;
                float capoStartY = layout.fretHeight + layout.fretGap / 2;
                canvas.drawCircle(
                        capoStartX,
                        capoStartY,
                        layout.stringSpacing / 2,
                        paint);
                canvas.drawCircle(
                        capoEndX,
                        capoStartY,
                        layout.stringSpacing / 2,
                        paint);
                canvas.drawRect(
                        capoStartX,
                        capoStartY - layout.stringSpacing / 2,
                        capoEndX,
                        capoStartY + layout.stringSpacing / 2,
                        paint);
                paint.setColor(-16777216);
                paint.setTextSize(layout.fretNumberSize);
                paint.setTextAlign(Align.CENTER);
                canvas.drawText(
                        String.valueOf(capo),
                        capoStartX + (capoEndX - capoStartX - 0) / 2,
                        capoStartY + layout.fretNumberSize / 2,
                        paint);

            } else {
                // Mirrored layout: start is on the right and end on the left, so the rectangle is
                // drawn from end to start to keep left below right.
                float capoStartX = layout.width - layout.stringSpacing - layout.stringSpacing / 3;
                float capoEndX = layout.stringSpacing / 2 + layout.stringSpacing / 3;
                float capoStartY = layout.fretHeight + layout.fretGap / 2;
                canvas.drawCircle(
                        capoEndX,
                        capoStartY,
                        layout.stringSpacing / 2,
                        paint);
                canvas.drawCircle(
                        capoStartX,
                        capoStartY,
                        layout.stringSpacing / 2,
                        paint);
                canvas.drawRect(
                        capoEndX,
                        capoStartY - layout.stringSpacing / 2,
                        capoStartX,
                        capoStartY + layout.stringSpacing / 2,
                        paint);
                paint.setColor(-16777216);
                paint.setTextSize(layout.fretNumberSize);
                paint.setTextAlign(Align.CENTER);
                canvas.drawText(
                        String.valueOf(capo),
                        capoEndX + (capoStartX - capoEndX - 0) / 2,
                        capoStartY + layout.fretNumberSize / 2 ,
                        paint);
            }
        }
        //같은 fret을 누르는 손가락(바레)을 사각형으로 표시
        paint.setStyle(Style.FILL);
        paint.setTextSize(layout.fingerTextSize);    //textsize 설정
        // Moves finger-number baselines down by a third of the text size so the digits sit near
        // the dot center.
        float fingerTextOffset = layout.fingerTextSize / 3;
        float rowStep = layout.fretHeight + layout.fretGap;
        int j = 0;
        FingerPlacement fingerPlacement;
        while (j < fingers.size()) {
            fingerPlacement = fingers.get(j);
            // Only placements that survived the barre pass (finger > 0) get a rectangle.
            if (fingerPlacement.finger > 0) {
                float step = layout.fretHeight + layout.fretGap;
                // Centers the rectangle on the dot row. Without a capo, the dots for fret f sit at
                // f*step - fretGap/2; a capo pushes every row down one step. The rectangle's
                // height equals the dot diameter.
                float barreTop = fingerPlacement.fret * step - layout.fretGap / 2.0F - layout.dotRadius;
                if (capo > 0) {
                    barreTop += step;
                }
                float barreBottom = layout.dotRadius * 2.0F + barreTop;

                float barreStartX, barreEndX;
                // Uses the same x formula as the dots, so the rectangle's ends land on the first
                // and last covered strings.
                if (rightHand) {
                    barreStartX = layout.width - layout.stringSpacing * (fingerPlacement.startString + 1);
                    barreEndX = layout.width - layout.stringSpacing * (fingerPlacement.endString + 1);
                } else {
                    barreStartX = layout.stringSpacing * (fingerPlacement.startString + 1);
                    barreEndX = layout.stringSpacing * (fingerPlacement.endString + 1);
                }

                paint.setColor(-2147418113); //반투명 cyan
                paint.setStyle(Style.FILL);
                canvas.drawRect(
                        barreStartX,
                        barreTop,
                        barreEndX,
                        barreBottom,
                        paint);
            }
            j++;
        }

        // Draws one dot per string; a fret of 0 draws nothing.
        int[] stringLen = stringFretArray;
        j = 0;
        while (j < stringLen.length) {
            float dotXPos;
            // Right-hand mode counts from the right, so string 0 sits at width - spacing, which is
            // 6.5 spacings.
            if (rightHand) {
                dotXPos = layout.width - layout.stringSpacing - j * layout.stringSpacing;
            } else {
                dotXPos = layout.stringSpacing + j * layout.stringSpacing;
            }

            int fret = stringLen[j];
            if (fret > 0) {
                // Without a capo, fret 1 occupies row 0. With a capo, row 0 is the capo row and
                // fret n stays in row n.
                if (capo <= 0) {
                    fret--;
                }
                // Places the dot at the middle of the gap below the row's bar. With spacing 100,
                // no capo and fret 2, the row is 1 and y = 162.5 + 12.5 + 75 = 250.
                float dotYPos = fret * rowStep + layout.fretHeight + layout.fretGap / 2;

                //dotColor: 색깔 바꿔주는 부분, 선택된 줄은 초록색
                int dotColor;
                if (j + 1 == touchedFret) {
                    dotColor = -16711936;
                } else {
                    dotColor = -16711681;
                }
                paint.setColor(dotColor);
                canvas.drawCircle(dotXPos, dotYPos, layout.dotRadius, paint);
                // A finger value of -1 (after a tap) or 0 prints no number.
                if(fingerArray[j] > 0) {
                    paint.setColor(-16777216);
                    canvas.drawText(GView.NUMBERS[fingerArray[j]], dotXPos, dotYPos + fingerTextOffset, paint);
                }
            }
            j++;
        }
    }

    /**
     * Handles the masked action codes 0, 1 and 2, which are ACTION_DOWN, ACTION_UP and
     * ACTION_MOVE. It always returns true, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionevent) {
        switch (motionevent.getAction() & 255) {
            // The down point is kept to tell a tap from a drag.
            case 0:
                //touch를 하는 순간
                touchDownX = motionevent.getX();
                touchDownY = motionevent.getY();
                break;
            // An up event counts as a tap only if both the down point and the up point fall inside
            // the active board area. The string and fret are then taken from the up point.
            case 1:
                float currentEndX = motionevent.getX();
                float currentEndY = motionevent.getY();
                float startEndX = touchDownX;
                float startEndY = touchDownY;
                boolean fretClicked = false;
                float startBoardX;
                float endBoardX;
                if (rightHand) {
                    startBoardX = layout.stringSpacing;
                    endBoardX = layout.width;
                    endBoardX = endBoardX - layout.stringSpacing / 2;
                } else {
                    startBoardX = layout.stringSpacing / 2;
                    endBoardX = layout.width;
                    endBoardX = endBoardX - layout.stringSpacing;
                }

                //여기서 capo를 체크해 newstart를 벙경 시킬 수 있음.
                float newStartY = 0;
                // With a capo, taps in row 0 (the capo row) fall outside the area.
                if (capo > 0) {
                    newStartY = layout.fretHeight + layout.fretGap;       //fretboard 의 height로 다음거 좌표 설정
                } else {
                    newStartY = 0;
                }

                // This bottom edge works out to fretCount*step, the top of the closing fret bar.
                float newEndY = layout.height - layout.fretHeight - layout.fretGap / 2;


                //fretboard의 사각형을 rec에 저장.
                RectF rec = new RectF(startBoardX, newStartY, endBoardX, newEndY);
                // A drag that set the down point to -1 fails this check, because the area's left
                // edge is at least spacing/2.
                if (rec.contains(startEndX, startEndY) && rec.contains(currentEndX, currentEndY)) {
                    if (rightHand) {
                        newEndY = layout.stringSpacing;
                        // newStartY and newEndY are reused as scratch values here. Right-hand mode
                        // maps x to a 1-based string counted from the right, 7 - ceil((x -
                        // spacing)/spacing): with spacing 100, x = 650 gives 1 and x = 150 gives
                        // 6.
                        newStartY = (7 - (int) Math.ceil((currentEndX - newEndY) / newEndY));
                    } else {
                        newStartY = layout.stringSpacing;
                        // Left-hand mode counts from the left with ceil((x - spacing/2)/spacing):
                        // x = 100 gives 1 and x = 600 gives 6.
                        newStartY = (int) Math.ceil((currentEndX - newStartY / 2) / layout.stringSpacing);
                    }
                    // Picking a different string triggers a redraw even when its fret is
                    // unchanged.
                    if (touchedFret != newStartY) {
                        touchedFret = (int) newStartY;
                        fretClicked = true;
                    }

                    newEndY = layout.fretHeight + layout.fretGap;
                    newStartY = 0;
                    if (capo > 0)
                        newStartY = newEndY;
                    else
                        newStartY = 0;

                    // The fret is the 1-based row under y, skipping the capo row. With spacing 100
                    // and no capo, y = 250 gives ceil(250/162.5) = 2; with a capo, the same y
                    // gives ceil(87.5/162.5) = 1.
                    newStartY = (int) Math.ceil((currentEndY - newStartY) / newEndY);
                    // Only a changed fret is stored and reported. The string's finger becomes -1,
                    // which drops its number and takes it out of barre detection, and the listener
                    // gets the 1-based string and the fret.
                    if (stringFretArray[touchedFret - 1] != (int) newStartY) {
                        stringFretArray[touchedFret - 1] = (int) newStartY;
                        fingerArray[touchedFret - 1] = -1;
                        if (clickListener != null)
                            clickListener.onPatternSelected(this, touchedFret, (int) newStartY);
                        fretClicked = true;
                    }
                    if (fretClicked)
                        invalidate();

                }
                // Every up event ends in performClick, which also resets the stored down point.
                performClick();
                break;


            case 2:
                float endX = motionevent.getX(); //마지막으로 눌려진 값의 x, y좌표
                float endY = motionevent.getY();
                // Cancels the pending tap once the pointer moves more than one string spacing on
                // either axis, by moving the down point outside the board area.
                int xDiff = (int) Math.abs(touchDownX - endX);
                int yDiff = (int) Math.abs(touchDownY - endY);
                float stringWidth = layout.stringSpacing;
                if (xDiff > stringWidth || yDiff > stringWidth) {
                    touchDownY = -1;
                    touchDownX = -1;
                }
                break;
        }


        return true;
    }

    /**
     * Zeroing the down point keeps a stale value from making a later up event count as a tap,
     * since 0 lies left of the board area.
     */
    @Override
    public final boolean performClick() {
        touchDownY = touchDownX = 0;
        return super.performClick();
    }
    //capo변경 시 사용.
    public void setCapo(int n) {
        // The layout is reconfigured only when the capo value changes and the layout was built for
        // a different capo; fretCount and height then follow the new value.
        if (capo != n) {
            capo = n;
            FretboardLayout layout = this.layout;
            if (layout.capo != n) {
                layout.configure(n, layout.width);
            }
        }
    }

    /**
     * Layout metrics stay zero until the first measure or layout pass calls configure.
     */
    public FView(Context context, AttributeSet attr) {
        super(context, attr);
        float density = getResources().getDisplayMetrics().density;
        new ArrayList<>();

    }

    public int getCapo() {
        return capo;
    }

    /**
     * Span between the highest fret and the lowest non-zero fret: {0,3,2,0,1,0} gives 3 - 1 = 2.
     * If no fret is above zero, min stays at 100 and is treated as 0, so the result is the
     * maximum.
     */
    public int getDiffMinMaxFret() {
        int max = -1;
        int min = 100;
        for (int s : stringFretArray) {
            if (s > max) max = s;
            if (s > 0 && s < min) min = s;
        }
        return max - (min == 100 ? 0 : min);
    }

    /**
     * Returns the array itself, so the caller's writes show up on the next draw.
     */
    public int[] getFingerArray() {
        return fingerArray;
    }

    //fret의 가장 높은 곳의 Y좌표를 return(height or 밑변)
    public float getMaxFretYpos() {
        // Pixel offset of the highest fret: fret 3 with a 162.5 step gives 487.5, and all-zero
        // frets give 0.
        int max = -1;
        for (int s : stringFretArray) {
            if (s > max) max = s;
        }
        return max * (layout.fretHeight + layout.fretGap);
    }

    //fret의 가장 낮은 곳의 Y좌표를 return (0 or 윗변 시작)
    public float getMinFretYpos() {
        // Pixel offset of the lowest non-zero fret, or 0 when no fret is above zero.
        int min = 100;
        for (int s : stringFretArray) {
            if (s > 0 && s < min) min = s;
        }
        return (min == 100 ? 0 : min) * (layout.fretHeight + layout.fretGap);
    }

    public int[] getStringFretArray() {
        return stringFretArray;
    }

    /**
     * Recomputes the metrics from the new width whenever the bounds change.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            layout.configure(capo, right - left);
        }
    }

    /**
     * Width comes from the measure spec, while the height spec is ignored and the height is
     * derived from width and capo. For width 750 and no capo that gives 2525.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        layout.configure(capo, (float) width);
        setMeasuredDimension(width, (int) layout.height);
    }

    /**
     * Copies the list into fingerArray from index 0, in order, without redrawing. Entries past the
     * list's end keep their old values. More than six elements throws
     * ArrayIndexOutOfBoundsException, and a null element throws NullPointerException on unboxing.
     */
    public void setFinger(List<Integer> list) {
        int i = 0;
        Iterator<Integer> iterator = list.iterator();
        while (iterator.hasNext()) {
            int j = ((Integer) iterator.next());
            fingerArray[i++] = j;
        }

    }

    /**
     * Sets the finger for the selected string and redraws. It does nothing before a tap has
     * selected a string, or when the value is unchanged.
     */
    public void setFinger(int i) {
        if (touchedFret > 0 && fingerArray[touchedFret - 1] != i) {
            fingerArray[touchedFret - 1] = i;
            invalidate();
        }
    }

    /**
     * Stores the caller's array itself; no redraw is requested here.
     */
    public void setFretArray(int[] frets) {
        stringFretArray = frets;
    }

    /**
     * Read at each draw and each tap, so it takes effect on the next one.
     */
    public void setRightHand(boolean flag) {
        rightHand = flag;
    }

    /**
     * Called back only by a tap that changes a string's fret.
     */
    public void setStringClickListener(PatternSelectCallback stringSelectCallback) {
        clickListener = stringSelectCallback;
    }


    /**
     * Pixel metrics derived by configure from the view width and capo; the view reads them on
     * every draw and every touch.
     */
    public static final class FretboardLayout {
        public int fretCount;
        public int capo;
        public float width;
        public float height;
        public float stringSpacing;
        public float dotRadius;
        public float strokeScale;
        public float fretHeight;
        public float fretGap;
        public float fretNumberSize;
        public float fingerTextSize;

        FretboardLayout()
        {

        }


        /**
         * For width 750 and no capo this gives stringSpacing 100, dotRadius 45, strokeScale 4.5,
         * fretHeight 12.5, fretGap 150, fretNumberSize 50 and fingerTextSize 60.
         */
        public final void configure(int capo, float width) {

            // Number of rows: 15 without a capo and 15 - (capo - 1) with one, so capo 3 gives 13.
            int s1 = 0x0000000f - (capo > 0 ? capo - 1 : 0);

            this.fretCount = s1; //fret count
            this.width = width; //x 좌표
            this.capo = capo; //capo에 대한 변수 따로 생성
            // Divides by 7.5 because the label column (1), the margins beside the strings (0.5
            // each), the five gaps between six strings and the half spacing outside the board add
            // up to seven and a half spacings.
            this.stringSpacing = width / (SCALE_RATIO + 1.5f); //문자 간 거리={최대 width/7.5}
            this.dotRadius = (MARK_DOT_SIZE_RATIO * stringSpacing) / 2.0F; //fret dot의 반지름 크기
            this.strokeScale = FRET_WIDTH_RATIO * dotRadius; //FRET_WIDTH_RATIO=0.1f - string선의 두께 설정
            this.fretHeight = stringSpacing / 8 * DOT_SIZE_RATIO; //fret의 크기 = stringSpacing/8
            this.fretGap = (stringSpacing * FRET_DISTANCE_RATIO); //1.5f*width/7.5f 브릿지 아래에 붙이는 숫자의 위치
            // One row step per fret, plus a closing bar and half a gap below it: 162.5 × 15 + 12.5
            // + 75 = 2525 in the width-750 example.
            this.height = (fretHeight + fretGap) * s1 + (fretHeight + fretGap / 2);
            this.fretNumberSize = FRET_NUMBER_RATIO * stringSpacing; //브릿지 아래 붙이는 숫자 크기에 대한 변수
            this.fingerTextSize = FINGER_NUMBER_RATIO * stringSpacing;


        }

    }

    /**
     * One finger's barre for a single draw pass. finger is 0 while the placement is unstarted or
     * covers one string, -1 once cancelled, and the finger number when it is drawable.
     */
    public static final class FingerPlacement {

        public int fret;
        public int startString;
        public int endString;
        public int finger = 0;


        @Override
        public final String toString() {
            // Debug text listing the finger, the string span and the fret.
            return (new StringBuilder("SehaInfo{finger=").append(finger).append(", startString=").append(startString).append(", endString=").append(endString).append(", fret=").append(fret).append('}')).toString();
        }

        FingerPlacement() {
        }

    }
}
