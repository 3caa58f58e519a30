/*
 * Resolves and opens files in a folder on shared external storage, returning null instead of
 * throwing when storage is not mounted, the folder can't be made or the file can't be opened.
 */
package app.data;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class FileUtil {

	public static File externalFile(String directory, String fileName) {
		final String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return null;
		}

		File dir = new File(Environment.getExternalStorageDirectory(), directory);
		dir.mkdirs();

		// mkdirs returns false when the folder already exists, so success is checked with exists
		// instead.
		if (!dir.exists()) {
			return null;
		}
		return new File(dir, fileName);
	}

	public static FileOutputStream openExternalStream(String directory, String fileName) {
		File file = externalFile(directory, fileName);
		if (file != null) {
			try {
				return new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				Log.e("FileUtil", "error : getWritableStream : " + directory + "/" + fileName);
			}
		}
		return null;
	}

	public static final class FilePath {
		public String name, path;

		public FilePath(String d, String f) {
			name = d;
			path = f;
		}
	}

}
