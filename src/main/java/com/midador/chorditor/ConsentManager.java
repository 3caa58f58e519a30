/*
 * Holds the User Messaging Platform consent information for a context, with one shared object kept
 * in the static instance field.
 */
package com.midador.chorditor;

import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentManager {

    public static ConsentManager instance;
    public final ConsentInformation consentInfo;

    public ConsentManager(Context context) {
        consentInfo = UserMessagingPlatform.getConsentInformation(context);
    }

    public interface ConsentCallback {

    }
}
