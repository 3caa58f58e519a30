/*
 * Scan completion listener that deletes the content entry the media scanner reports for the
 * scanned path, using the stored Context's resolver.
 */
package app.data;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {

	public final Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		context.getContentResolver().delete(uri, null, null);
	}
}
