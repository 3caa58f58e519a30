// Stand-in for the User Messaging Platform SDK interface of the same name (the SDK is served by no registry here).
package com.google.android.ump;

/** Stand-in: holds only the dismissed-listener type the app uses. */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was dismissed or not needed. */
        void onConsentFormDismissed(FormError formError);
    }
}
