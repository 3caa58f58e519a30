package app.ui;

import com.midador.chorditor.SplashActivity;

public final class SplashInitCallback implements h3.b_2 {

    public SplashInitCallback() {}

    /**
     * Does nothing but read a static field when called.
     */
    @Override
    public void a() {
        int flag = SplashActivity.STATE_IDLE;
    }
}
