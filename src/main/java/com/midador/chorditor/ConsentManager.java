package com.midador.chorditor;

import android.content.Context;

import p4.e1_2;
import p4.t_2;

public final class ConsentManager {

    /**
     * Created lazily by callers and then shared.
     */
    public static ConsentManager instance;
    public final e1_2 consentInfo;

    public ConsentManager(Context context) {
        // Obtained once, when the instance is created.
        consentInfo = t_2.a(context).b();
    }

    public interface ConsentCallback {

    }
}
