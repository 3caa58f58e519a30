/*
 * Dialog click handler that ignores both the dialog and the button id.
 */
package app.chord.view;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {}
}
