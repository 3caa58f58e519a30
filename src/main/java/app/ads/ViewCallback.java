/*
 * Declares three callbacks: binding a media view, then showing and hiding.
 */
package app.ads;

import android.view.View;

public interface ViewCallback {
    void onBind(View mediaView);
    void onShow();
    void onHide();
}
