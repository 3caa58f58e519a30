/*
 * Switches MainActivity's controls into the playing state and starts playback. The menu button
 * becomes a stop icon, and the play button is disabled, showing a repeat icon in repeat mode. A
 * PlaybackScheduler tied to the compose fragment tagged "2" is then wrapped with the listener in a
 * MessageRelay, which is passed to the player.
 */
package app.ui;

import android.widget.ImageView;

import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.MessageRelay;
import com.midador.chorditor.R;

public final class PlaybackStateUpdater implements Runnable {

    public final MainActivity activity;
    public final boolean repeat;
    public final MainActivity.NoOpListener listener;

    @Override
    public void run() {
        MainActivity activity = this.activity;
        boolean repeat = this.repeat;
        MainActivity.NoOpListener listener = this.listener;
        int flag = MainActivity.defaultFlag;
        ((ImageView) activity.findViewById(R.id.iv_menu0)).setImageResource(R.drawable.ic_stop_black_24dp);
        ImageView startButton = activity.findViewById(R.id.iv_play);
        if (repeat) {
            startButton.setImageResource(R.drawable.ic_repeat_black_24dp);
        }
        // Nothing in this class re-enables the play button.
        startButton.setEnabled(false);
        // findFragmentByTag returns null when no fragment has tag "2", and the scheduler gets
        // whatever is found.
        ComposeFragment frag = (ComposeFragment) activity.getSupportFragmentManager().findFragmentByTag("2");
        MainActivity.PlaybackScheduler scheduler = new MainActivity.PlaybackScheduler(frag, activity.player, activity.strumEvents);
        activity.player.play(activity, repeat, new MessageRelay(scheduler, listener));
    }

    public PlaybackStateUpdater(MainActivity activity, boolean repeat, MainActivity.NoOpListener listener) {
        this.activity = activity;
        this.repeat = repeat;
        this.listener = listener;
    }
}
