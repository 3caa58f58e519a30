/*
 * Turns MidiPlayer playback events into messages for the PlaybackScheduler's handler. Start and
 * seek completion are sent as message codes, and stop clears the handler queue before the stop
 * step is posted to the main looper.
 */
package com.midador.chorditor;

import android.os.Handler;
import android.os.Looper;

import app.player.MidiPlayer;
import app.ui.PlaybackStopRunnable;

/** Relays MidiPlayer callbacks to the PlaybackScheduler handler and posts the playback-stopped step to the main thread. */
public final class MessageRelay implements MidiPlayer.PlaybackCallback {
    /**
     * Supplies both the handler that receives messages and the editor fragment handed to the stop
     * step.
     */
    public final MainActivity.PlaybackScheduler host;
    public final MainActivity.NoOpListener listener;

    public MessageRelay(MainActivity.PlaybackScheduler host, MainActivity.NoOpListener listener) {
        this.host = host;
        this.listener = listener;
    }

    /** Sends message 20001 to the scheduler's handler after a short delay. */
    @Override
    public void onSeekDone() {
        // 20001 is delivered 50 ms after the seek completes.
        host.handler.sendEmptyMessageDelayed(20001, 50L);
    }

    /** Sends message 20000 to the scheduler's handler immediately. */
    @Override
    public void onStarted(boolean seeking) {
        host.handler.sendEmptyMessage(20000);
    }

    /** Drops this run's pending scheduler steps and forwards playback stop to the registered listener on the main thread. */
    @Override
    public void onStopped() {
        // A null token removes every pending message and runnable, including a delayed 20001 that
        // has not been delivered yet.
        host.handler.removeCallbacksAndMessages(null);
        // The listener only decides whether the stop step runs; PlaybackStopRunnable receives the
        // editor fragment, not the listener.
        if (listener != null) {
            new Handler(Looper.getMainLooper())
                    .post(new PlaybackStopRunnable(host.editorFragment));
        }
    }
}
