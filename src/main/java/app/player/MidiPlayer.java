/*
 * Plays the MIDI file named temp.mid from the app's internal files through one MediaPlayer and
 * reports start, seek completion and stop to a PlaybackCallback. play releases any earlier player
 * before building a new one, so one player is held at a time, and stop releases it and clears the
 * field. When playback ends, the completion listener seeks back to 0 if looping is set and stops
 * otherwise.
 */
package app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;

public final class MidiPlayer {

    public MediaPlayer player;
    public PlaybackCallback callback;
    public boolean active;
    public boolean looping;

    public MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp)
        {
            // seekTo finishes asynchronously, so a loop restart reaches the callback through
            // onSeekComplete as onSeekDone, not as onStarted.
            if(looping) player.seekTo(0);
            else stop(true);
        }
    };
    public MediaPlayer.OnSeekCompleteListener onSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public final void onSeekComplete(MediaPlayer mp)
        {
            // callback is assigned in play right after the listeners are attached and before
            // prepare, so it is set before this player can report a seek.
            callback.onSeekDone();
        }
    };

    public interface PlaybackCallback
    {
        void onSeekDone();
        void onStopped();
        void onStarted(boolean fromStart);
    }

    public final void play(Context context, boolean loop, PlaybackCallback listener)
    {
        if(player != null && player.isPlaying()) player.stop();
        if(player != null) player.release();
        player = new MediaPlayer() ;
        player.setOnCompletionListener(onCompletion);
        player.setOnSeekCompleteListener(onSeekComplete);
        callback = listener;

        active = true;
        looping = loop;
        // A missing or unreadable file throws here and lands in the catch, which releases the new
        // player and sends onStopped.
        try (FileInputStream in = context.openFileInput("temp.mid")) {
            player.setDataSource(in.getFD());
            in.close();
            player.prepare();
            player.start();
            callback.onStarted(false);
        }
        catch(Exception e){
            Log.e("LPlayer", "local midi file io error");
            stop(false);
        }
    }
    public final void stop(boolean callstop)
    {
        if(player != null && player.isPlaying()) player.stop();
        active = false;
        looping = false;
        if(player != null)
        {
            player.release();
        }
        player = null;
        // onStopped goes out whenever a callback has been set, even if nothing was playing.
        if(callback != null) callback.onStopped();
    }

}
