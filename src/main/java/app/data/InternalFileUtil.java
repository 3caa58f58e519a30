/*
 * Opens an output stream to a file in the app's private files directory, replacing any existing
 * content; failure is logged and gives null, and the caller must close a returned stream.
 */
package app.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class InternalFileUtil {

	public static FileOutputStream openInternalStream(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("LocFile", "error : FileNotFoundException");
		}
		return null;
	}

	public static FileOutputStream openOutput(Context context, String fileName) {
		return openInternalStream(context, fileName);
	}

}
