/*
 * Renders a Song as numbered 840 by 1090 pixel sheet pages and exports them as PNG files. drawPage
 * paints one page: a title block on page 1, then rows of staves split into `columns` measures that
 * carry note symbols, chord names and lyric fragments, and optionally a grid of chord diagrams for
 * the distinct chords on that page. The RenderCursor outlives each call, so pages must be drawn in
 * order from page 1; each call resumes at the bar and the leftover note length where the previous
 * page stopped. exportPages repeats drawPage until it reports the song finished or 20 pages are
 * reached.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import app.data.ChordGroup;
import app.data.FileUtil;
import app.data.InternalFileUtil;
import app.music.ChordCodec;
import app.ui.ChordData;

import com.midador.chorditor.R;
import com.midador.views.GView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public final class SheetRenderer {

    /**
     * Layout state carried from measure to measure and page to page; lengths are in the same units
     * as the bar's mode and ChordCodec.durations.
     */
    public static final class RenderCursor {
        /**
         * Length of one measure, beats times beatUnit of the current time signature.
         */
        public int count = 0;
        /**
         * Units still free in the measure being filled.
         */
        public int left = 0;
        /**
         * Index of the bar being drawn; -1 before the first, so the first advance reads bar 0.
         */
        public int index = -1;
        /**
         * Units of the current bar's note not yet drawn; above 0 when a measure end cut the note.
         */
        public int pending = 0;
        /**
         * 1 when the piece just drawn was cut by the end of its measure, which adds an outgoing
         * tie.
         */
        public int wrapped = 0;
        /**
         * Set when a cut note continues at the start of a row, so its first symbol gets an
         * incoming tie instead of a chord name.
         */
        public boolean first = false;
        /**
         * Pixels per unit in the current measure, recomputed when a measure opens.
         */
        public float scale = 0.625f;
    }

    public Context context;

    public Paint paint;

    /**
     * Stretched to each tie's width for ties that lead to the right; tieBitmapAlt is drawn
     * unscaled for incoming ties.
     */
    public Bitmap tieBitmap;
    public Bitmap tieBitmapAlt;

    public Song song;

    public boolean showChords;
    public boolean showLyrics;
    public boolean showTitles;
    public boolean showNotes;
    public int columns;
    /**
     * The single page exportPages writes to temp.png when it is called with id -1.
     */
    public int currentPage;

    public RenderCursor cursor = new RenderCursor();

    /**
     * Distinct chords met while drawing the current page, drawn as diagrams under the last staff
     * row; rebuilt on each drawPage call.
     */
    public ArrayList<ChordData> chordBatch;

    /**
     * Returns true when bars remain for a further page and false once the song's last measure is
     * closed, so the caller keeps calling with the next page number until it gets false.
     */
    public final boolean drawPage(Canvas canvas, String notice, int pagenum)
    {
        final Rect PageRect = new Rect(0, 0, 840, 1090);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(PageRect.left, PageRect.top, PageRect.right, PageRect.bottom, paint);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        // Page number near the bottom right corner.
        canvas.drawText(String.valueOf(pagenum), 768, 1050, paint);

        float y_offset = 100;

        // y_offset is the top of the next staff row; the credit lines push it down. With both
        // credits it ends at 128, with music only 116, with lyrics only 112, with neither it stays
        // 100.
        if(pagenum == 1)
        {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.BLACK);
            paint.setTextSize(24);
            String title = song.title;
            if(title == null || title.length() == 0) title = context.getString(R.string.no_title);
            final float title_w = paint.measureText(title);
            // Centred on 420, the middle of the 840 pixel page.
            canvas.drawText(title, 420 - title_w/2, 60, paint);

            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);
            paint.setStyle(Paint.Style.FILL);

            final String music_by = song.musicBy;
            final String lyrics_by = song.lyricsBy;
            final boolean has_musicby = music_by != null && music_by.length() > 0;
            final boolean has_lyricsby = lyrics_by != null && lyrics_by.length() > 0;
            String musbstr = "", lrcbstr = "";
            float mbf_w = 0, lbf_w = 0;
            float title_x;

            if(has_musicby)
            {
                musbstr = context.getString(R.string.music_by) + " " + music_by;
                mbf_w = paint.measureText(musbstr);
            }
            if(has_lyricsby)
            {
                lrcbstr = context.getString(R.string.lyrics_by) + " " + lyrics_by;
                lbf_w = paint.measureText(lrcbstr);
            }

            // Both credit lines share the left edge of the wider one, right-aligned at 820
            if(has_musicby && has_lyricsby)
            {
                if(mbf_w > lbf_w)
                {
                    title_x = 820 - mbf_w;
                }
                else
                {
                    title_x = 820 - lbf_w;
                }
            }
            else if(!has_musicby)
            {
                if(has_lyricsby)
                {
                    title_x = 820 - lbf_w;
                }
                else
                {
                    title_x = 820;
                }
            }
            else
            {
                title_x = 820 - mbf_w;
            }

            if(has_musicby)
            {
                canvas.drawText(musbstr, title_x, 100, paint);
                y_offset = 116;
            }
            if(has_lyricsby)
            {
                canvas.drawText(lrcbstr, title_x, y_offset, paint);
                y_offset += 12;
            }
        }

        float sheetboardheight = 0;
        int barnumber = 0;
        boolean ok = false;

        GView board = null;

        // The board is sized to 96 by 96, the step the diagram grid uses at the end of the page;
        // hand and orientation come from Settings.
        if(showChords) {
            chordBatch = new ArrayList<ChordData>();
            board = new GView(context);
            board.gridlayout.measure(96, 96);
            board.setRightHand(Settings.hand == 0);
            board.setVertical(Settings.orientation == 1);
            board.setTheme(1);
        }

        // Each staff row takes 126 pixels and is added only while it and the diagram area reserved
        // so far fit above 1070. With no diagrams and y_offset 100, rows start at 100, 226, 352,
        // 478, 604, 730 and 856, and the next at 982 would end at 1108, so seven rows fit.
        while(sheetboardheight + 125.99999f + y_offset <= 1070)
        {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            float staffTop = y_offset + 16.8f;
            float staffBottom = staffTop + 33.6f;
            paint.setAntiAlias(false);
            for (int ynum = 0; ynum < 5; ynum++) {
                float lineY = ynum * 8.4f + staffTop;
                canvas.drawLine(20, lineY, 820, lineY, paint);
            }
            paint.setAntiAlias(true);
            paint.setTypeface(Settings.digiTypeface);
            paint.setTextSize(81.2f);
            paint.setStyle(Paint.Style.FILL);
            // A glyph from Settings.digiTypeface opens every row; its measured width is taken off
            // the room for the measures.
            canvas.drawText("\u00EA", 20, staffBottom + 16.8f - 5, paint);

            float clefWidth = paint.measureText("\u00EA");
            // The 800 pixels between x 20 and 820, less the glyph, are shared equally: a 40 pixel
            // glyph and 4 columns give 190 per measure.
            float barWidth = (800 - clefWidth) / columns;
            ok = true;
            float xstart = clefWidth + 20;

            for(int bar = 0; bar < columns; bar++)
            {
                // Once ok is false the song has ended, so the remaining columns of this row stay
                // empty but still get bar lines.
                if(ok)
                {
                    boolean first_inline = true;
                    float x = xstart;
                    // Places one piece of a note per pass; continue refills the same measure while
                    // room is left, and break leaves once the measure is full or the bars run out.
                    while(true)
                    {
                        // break measure skips the drawing and goes straight to closing the measure
                        // below.
                        measure:
                        {
                            boolean newChord;
                            if(cursor.pending > 0)
                            {
                                // Remainder of a note tied over from the previous measure
                                cursor.left = cursor.count;
                                // bar 0 means the cut note opens a new row, so the incoming tie is
                                // drawn there.
                                if(first_inline)
                                {
                                    if(bar == 0) cursor.first = true;
                                    x += 4.2f;
                                    // 4.2 pixels of padding open the measure; with a 190 pixel
                                    // measure and 16 units, scale is (190 - 4.2) / 16, about 11.6
                                    // pixels per unit.
                                    cursor.scale = (barWidth - 4.2f) / cursor.left;
                                }
                                newChord = false;
                            }
                            else
                            {
                                // Leaving the loop here with ok false skips the measure-closing
                                // code.
                                cursor.index++;
                                if(cursor.index + 1 > song.getBarCount())
                                {
                                    ok = false;
                                    break;
                                }
                                ChordData chorddata = song.getBar(cursor.index);
                                if(showChords)
                                {
                                    // Collect each distinct chord once for the diagrams below the staves
                                    boolean same = false;
                                    // A bar matches an earlier entry only when key1, key2,
                                    // subBase1, subBase2, both names, capo and upper notes are
                                    // equal; null names are first set to empty strings on both
                                    // objects so equals can compare them.
                                    for(ChordData chord : chordBatch){
                                        if(chorddata == null)
                                            continue;
                                        if(chord.chord.key1 != chorddata.chord.key1)
                                            continue;
                                        if(chord.chord.key2 != chorddata.chord.key2)
                                            continue;
                                        if(chord.chord.subBase1 != chorddata.chord.subBase1)
                                            continue;
                                        if(chord.chord.subBase2 != chorddata.chord.subBase2)
                                            continue;
                                        if(chord.chord.primaryName == null) chord.chord.primaryName = "";
                                        if(chorddata.chord.secondaryName == null) chorddata.chord.secondaryName = "";
                                        if(chord.chord.secondaryName == null) chord.chord.secondaryName = "";
                                        if(chorddata.chord.primaryName == null) chorddata.chord.primaryName = "";
                                        if(!chord.chord.primaryName.equals(chorddata.chord.primaryName))
                                            continue;
                                        if(!chord.chord.secondaryName.equals(chorddata.chord.secondaryName))
                                            continue;
                                        if(chord.capo != chorddata.capo)
                                            continue;
                                        boolean notesMatch = true;
                                        int cn=0;
                                        for(int i : chord.upperNotes){
                                            if(i != chorddata.upperNotes.get(cn++)) {
                                                notesMatch = false;
                                                break;
                                            }
                                        }
                                        if(notesMatch) {
                                            same = true;
                                            break;
                                        }
                                    }
                                    if(!same)
                                        chordBatch.add(chorddata);
                                }

                                // The bar's mode is the length of its note, all of which must be
                                // placed, possibly over several measures.
                                cursor.pending = chorddata.mode;
                                int tempo = chorddata.selected;
                                // The tempo mark goes above the staff for the first bar and for
                                // each bar whose selected value differs from the bar before.
                                boolean bChangeTempo = cursor.index <= 0
                                        || song.getBar(cursor.index - 1).selected != tempo;
                                if (bChangeTempo) {
                                    paint.setTypeface(Settings.digiTypeface);
                                    paint.setTextSize(14);
                                    paint.setStyle(Paint.Style.FILL);
                                    String temposign = "\u0107" + " = " + tempo;
                                    canvas.drawText(temposign, x, y_offset - 8.4f, paint);
                                }
                                TimeSignature tuning = chorddata.tuning;
                                boolean bChangeTunning;
                                // Bar 0 always counts as a change, which is how cursor.count gets
                                // its first value.
                                if (cursor.index > 0) {
                                    TimeSignature prev = song.getBar(cursor.index - 1).tuning;
                                    bChangeTunning = !(prev.beats == tuning.beats && prev.beatUnit == tuning.beatUnit);
                                } else {
                                    bChangeTunning = true;
                                }

                                if (bChangeTunning) {
                                    // A changed time signature is drawn only at a measure start.
                                    // Mid-measure, the measure is closed here and the whole note
                                    // starts the next measure, which reads the bar again.
                                    if (!first_inline) { cursor.index--; cursor.pending = 0; break measure; }
                                    // Beats are drawn above, the unit digit below, both at the
                                    // measure start.
                                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                                    paint.setTextSize(22.4f);
                                    paint.setStyle(Paint.Style.FILL);
                                    float base_y = y_offset + 50.399998f;
                                    canvas.drawText("" + tuning.beats, x, base_y - 16.8f, paint);
                                    String lw;
                                    // Only 8 and 32 get their own digit; any other beatUnit is
                                    // printed as 4.
                                    switch (tuning.beatUnit) {
                                        case 8:
                                            lw = "8";
                                            break;
                                        case 32:
                                            lw = "2";
                                            break;
                                        default:
                                            lw = "4";
                                            break;
                                    }
                                    canvas.drawText(lw, x, base_y, paint);
                                    x += 16.8f;
                                    // A 3 over 8 signature gives 24 units; with a 190 pixel
                                    // measure, scale is (190 - 16.8) / 24, about 7.2, as 16.8
                                    // pixels are kept for the digits.
                                    cursor.count = tuning.beats * tuning.beatUnit;
                                    cursor.left = cursor.count;
                                    cursor.scale = (barWidth - 16.8f) / cursor.count;
                                } else if (first_inline) {
                                    x += 4.2f;
                                    cursor.scale = (barWidth - 4.2f) / cursor.count;
                                }
                                newChord = true;
                            }

                            // Take as much of the note as still fits into this measure
                            int count = cursor.pending;
                            // With 12 units pending and 8 left, 8 are drawn with wrapped set, 4
                            // stay pending for the next measure and left drops to 0, which closes
                            // this one.
                            int maxovahead = cursor.left;
                            if(count > maxovahead) {
                                cursor.wrapped = 1;
                                count = maxovahead;
                            }
                            else
                                cursor.wrapped = 0;
                            cursor.pending -= count;
                            cursor.left -= count;

                            // The same bar is read again, whether this piece came from a new bar
                            // or a cut note.
                            ChordData chorddata = song.getBar(cursor.index);
                            StringBuilder ret = new StringBuilder();
                            String notation;
                            // A piece longer than the first table entry is drawn as that single
                            // symbol, unsplit.
                            if(count > ChordCodec.durations[0])
                                notation = ChordCodec.symbols[0];
                            else
                            {
                                // Greedy split of the length into note symbols
                                for(int idx = 0; count > 0; )
                                {
                                    // idx is not reset between symbols, so each scan resumes at
                                    // the entry that matched last.
                                    while(idx < 17)
                                    {
                                        int value = ChordCodec.durations[idx];
                                        if(value <= count)
                                        {
                                            count -= value;
                                            ret.append(ChordCodec.symbols[idx]);
                                            break;
                                        }
                                        idx++;
                                    }
                                }
                                notation = ret.toString();
                            }
                            int len = notation.length();
                            // Each character is one symbol; its width comes from looking the
                            // symbol up again in the table and multiplying its duration by scale.
                            for(int ln = 0; ln < len; ln++)
                            {
                                String cs = notation.substring(ln, ln+1);
                                if(showNotes) {
                                    paint.setTypeface(Settings.digiTypeface);
                                    paint.setTextSize(50.4f);
                                    paint.setStyle(Paint.Style.FILL);
                                    canvas.drawText(cs, x, y_offset + 50.399998f + 4.2f, paint);
                                }
                                int thisCount = 0;
                                for(int searchc = 0; searchc < 17; searchc++){
                                    if(ChordCodec.symbols[searchc].equals(cs)){
                                        thisCount = ChordCodec.durations[searchc];
                                        break;
                                    }
                                }
                                float countSol = (float)thisCount * cursor.scale;
                                // Only the first symbol of a piece gets a chord name or lyric.
                                if(ln == 0)
                                {
                                    boolean textFromStart;
                                    // An incoming tie takes the chord name's place, and the lyric
                                    // is then taken from the end of the text.
                                    if(cursor.first){
                                        drawTie(canvas, x, y_offset, countSol, false);
                                        cursor.first = false;
                                        textFromStart = false;
                                    }
                                    else
                                    {
                                        if(showTitles){
                                            paint.setTypeface(Typeface.SERIF);
                                            paint.setTextSize(14);
                                            paint.setStyle(Paint.Style.FILL);
                                            String chorddatastr = ChordGroup.formatName(chorddata.chord, -1, chorddata.capo);
                                            canvas.drawText(chorddatastr, x, y_offset + 8.4f, paint);
                                        }
                                        // newChord is true only when this piece starts the bar's
                                        // note, so its lyric comes from the start of the text.
                                        textFromStart = newChord;
                                    }

                                    if(showLyrics && chorddata.name != null && chorddata.name.length() != 0){
                                        paint.setTypeface(Typeface.DEFAULT);
                                        paint.setTextSize(14);
                                        paint.setStyle(Paint.Style.FILL);
                                        String the_text;
                                        int flength;
                                        // A piece shows its share of the lyric: "hello" on a note
                                        // of mode 8 with a first symbol of 4 gives (int)(5 * 0.5 +
                                        // 0.5) = 3 letters, "hel" on the opening piece and "llo"
                                        // on a continuation.
                                        if(thisCount != chorddata.mode){
                                            // Show the share of the lyric that belongs to this part of the note
                                            flength = (int)(chorddata.name.length() * ((float)thisCount / chorddata.mode) + 0.5f);
                                            if(flength > chorddata.name.length()) flength = chorddata.name.length();
                                            if(flength > 0){
                                                if(textFromStart){
                                                    the_text = chorddata.name.substring(0, flength);
                                                }
                                                else
                                                {
                                                    the_text = chorddata.name.substring(chorddata.name.length()-flength,
                                                            chorddata.name.length());
                                                }
                                            }
                                            else the_text = null;
                                        }
                                        else
                                        {
                                            flength = chorddata.name.length();
                                            the_text = chorddata.name;
                                        }
                                        // the_text is null only when flength is 0 or less, which
                                        // this check excludes.
                                        if(flength > 0)
                                            canvas.drawText(the_text, x, 75.6f + y_offset, paint);
                                    }
                                }
                                // The last symbol of a cut piece gets a tie 4.2 pixels longer that
                                // reaches past the bar line; other symbols but the last in a split
                                // piece are tied to the next one.
                                if(cursor.wrapped == 1 && ln + 1 == len){
                                    drawTie(canvas, x, y_offset, countSol + 4.2f, true);
                                }
                                else if(len > 1 && ln + 1 < len){
                                    drawTie(canvas, x, y_offset, countSol, true);
                                }
                                x += countSol;
                            }
                            // Room left, so the next bar goes into the same measure with no
                            // padding or signature.
                            if(cursor.left > 0)
                            {
                                first_inline = false;
                                continue;
                            }
                        }
                        // The measure is full: the song is done once the last bar is read and
                        // nothing is pending, otherwise the next measure starts empty.
                        if(cursor.index + 1 >= song.getBarCount() && cursor.pending == 0)
                        {
                            ok = false;
                            break;
                        }
                        cursor.left = cursor.count;
                        ok = true;
                        break;
                    }
                }
                // xstart moves one measure whether or not anything was drawn in it.
                xstart += barWidth;
                drawBarLine(canvas, xstart, y_offset, 1);
            }
            // The song ended in this row, so a double bar is drawn at the right edge.
            if(!ok)
                drawBarLine(canvas, 820, y_offset, 2);

            if(notice != null){
                // barnumber only counts rows while a notice is given, so the notice sits below the
                // first row and every second row after it.
                if((barnumber & 1) == 0){
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTypeface(Typeface.DEFAULT);
                    paint.setColor(Color.rgb(165, 42, 42));
                    paint.setTextSize(12);
                    canvas.drawText(notice, 420 - paint.measureText(notice) / 2, y_offset + 50.399998f + 50.399998f, paint);
                }
                barnumber++;
            }

            y_offset += 125.99999f;

            if(showChords)
                sheetboardheight = (21 + 112.8f) * ((chordBatch.size() + 6) / 7);
            if(!ok)
                break;
        }
        // Diagrams sit 117 pixels apart, seven per row, with the name centred under each 96 pixel
        // board; the canvas is moved so the board draws at its own origin and moved back
        // afterwards.
        if(showChords){
            float spaceinbarline = 21;
            if(chordBatch.size() != 0){
                float ybase = y_offset + spaceinbarline;
                float x = 20;
                int idx = 0;

                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.SERIF);
                paint.setTextSize(14);
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                // Chord diagrams, seven per row
                for(ChordData chord : chordBatch){
                    String chorddatastr = ChordGroup.formatName(chord.chord, -1, chord.capo);
                    canvas.drawText(chorddatastr, 48 - paint.measureText(chorddatastr) / 2 + x, ybase + 112.8f, paint);
                    canvas.translate(x, ybase);
                    board.setCapo(chord.capo);
                    board.setChordData(chord.upperNotes, chord.lowerNotes);
                    board.drawBoard(canvas);
                    canvas.translate(-x, -ybase);
                    x += 96 + spaceinbarline;
                    idx++;
                    if((idx % 7) == 0){
                        ybase += 112.8f + spaceinbarline;
                        x = 20;
                    }
                }
                // Every entry has been drawn at this point, so the list is emptied.
                if(idx == chordBatch.size()) chordBatch.clear();
                else{
                    for(int i = 0; i < idx; i++)
                        chordBatch.remove(i);
                }
            }
        }
        return ok;
    }
    /**
     * Style 1 draws one thin line; any other style draws a thick line at x - 3 and a thin one at x
     * - 5 as a closing double bar.
     */
    public final void drawBarLine(Canvas canvas, float x, float y, int style){
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        x -= 1;
        float top = y + 16.8f;
        float bottom = top + 33.6f;
        paint.setAntiAlias(false);
        if(style == 1){
            paint.setStrokeWidth(1);
            canvas.drawLine(x, top, x, bottom, paint);
        }
        else
        {
            paint.setStrokeWidth(3);
            canvas.drawLine(x - 2, top, x - 2, bottom, paint);
            paint.setStrokeWidth(1);
            canvas.drawLine(x - 5, top, x - 5, bottom, paint);
        }
        paint.setAntiAlias(true);
    }
    /**
     * Ties hang under the notes at the note baseline; flipped ties start at the note and are
     * stretched to width, others are drawn unscaled so they end at the note's left edge.
     */
    public final void drawTie(Canvas canvas, float x, float y, float width, boolean flipped){
        if(showNotes){
            float top = y + 50.399998f + 4.2f;
            Bitmap the_tie;
            if(flipped){
                the_tie = Bitmap.createScaledBitmap(tieBitmap, (int) width, tieBitmap.getHeight(), true);
            }
            else
            {
                the_tie = tieBitmapAlt;
                x -= (float) the_tie.getWidth();
            }
            canvas.drawBitmap(the_tie, x + 3, top, paint);
        }
    }
    /**
     * Titles and notes are always on; lyrics, chord diagrams, column count and the preview page
     * come from the caller.
     */
    public SheetRenderer(Context context, Song song, int columns, boolean prepareLyrics, boolean prepareChords, int page) {
        this.context = context;
        this.song = song;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setDither(true);

        this.tieBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tie);
        this.tieBitmapAlt = BitmapFactory.decodeResource(context.getResources(), R.drawable.tie2);

        this.showChords = prepareChords;
        this.showLyrics = prepareLyrics;
        this.showTitles = true;
        this.showNotes = true;
        this.columns = columns;
        this.currentPage = page;
    }

    /**
     * Returns an empty list for a null or empty song. With id -1 every page is drawn on a scratch
     * bitmap to move the cursor, only the page equal to currentPage is written to temp.png, and
     * the list holds each drawn page number, giving the page count; otherwise each page is written
     * as its own file under Chorditor/image and the file names are returned.
     */
    public final ArrayList exportPages(String nickname, int id) {
        ArrayList<String> success = new ArrayList<>();

        if (song == null || song.getBarCount() == 0) return success;
        if(id == -1){
            File temp = new File(context.getFilesDir(), "temp.png");
            if(temp.exists()) temp.delete();
        }
        Bitmap pic0 = Bitmap.createBitmap(840, 1090, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pic0);

        String flusk = "";
        boolean ok = true;
        int page = 1;
        while(true)
        {
            // Pages other than the preview page are drawn on pic0 only for the cursor's sake, as
            // drawPage must see every page in order.
            if(id == -1 && currentPage != page){
                ok = drawPage(canvas, nickname, page);
            }
            else
            {
                Bitmap pic = Bitmap.createBitmap(840, 1090, Bitmap.Config.ARGB_8888);
                ok = drawPage(new Canvas(pic), nickname, page);
                FileOutputStream fout = null;
                if(id == -1){
                    fout = InternalFileUtil.openInternalStream(context, "temp.png");
                }
                else
                {
                    // id 7 and page 3 give "7_3.png".
                    flusk = String.format(Locale.US, "%d_%d.png", id, page);
                    fout = FileUtil.openExternalStream("Chorditor/image", flusk);
                }
                // No stream means no file can be written, so export stops and returns what it has
                // so far.
                if(fout == null) break;
                // PNG is lossless, so the quality value of 0 has no effect.
                pic.compress(Bitmap.CompressFormat.PNG, 0, fout);
                try
                {
                    fout.close();
                    if(id != -1) success.add(flusk);
                }
                catch(IOException ioe)
                {
                    Log.e("Sheet", ioe.toString());
                    break;
                }
            }
            if(id == -1){
                success.add("" + page);
            }
            // Stops when the song is finished or after page 20, even if bars remain.
            if(!ok || page >= 20) break;
            page++;
        }

        return success;
    }

}
