/*
 * Loads twelve sound samples into a SoundPool that plays at most six streams at once and keeps the
 * returned sample IDs for later playback.
 */
package app.player;

import android.content.Context;
import android.media.SoundPool;

import com.midador.chorditor.R;

public final class SoundBank {

    public static SoundBank instance;

    public SoundPool pool;
    /**
     * One row per sample number from 1 to 6; column 0 holds the plain sample and column 1 the
     * variant with the x2 suffix.
     */
    public int[][] sampleIds = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

    public SoundBank(Context context)
    {
        pool = new SoundPool.Builder().setMaxStreams(6).build();
        // load returns an ID right away while decoding goes on in the background, so a sample may
        // not be playable yet when the constructor returns.
        sampleIds[0][0] = pool.load(context, R.raw.s1, 1);
        sampleIds[0][1] = pool.load(context, R.raw.s1x2, 1);
        sampleIds[1][0] = pool.load(context, R.raw.s2, 1);
        sampleIds[1][1] = pool.load(context, R.raw.s2x2, 1);
        sampleIds[2][0] = pool.load(context, R.raw.s3, 1);
        sampleIds[2][1] = pool.load(context, R.raw.s3x2, 1);
        sampleIds[3][0] = pool.load(context, R.raw.s4, 1);
        sampleIds[3][1] = pool.load(context, R.raw.s4x2, 1);
        sampleIds[4][0] = pool.load(context, R.raw.s5, 1);
        sampleIds[4][1] = pool.load(context, R.raw.s5x2, 1);
        sampleIds[5][0] = pool.load(context, R.raw.s6, 1);
        sampleIds[5][1] = pool.load(context, R.raw.s6x2, 1);
    }


}
