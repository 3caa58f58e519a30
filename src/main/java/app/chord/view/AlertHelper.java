/*
 * Builds and shows the app's plain alert dialogs: a saved-file dialog listing a location, a file
 * name and an optional error, and a titled message with an OK button. show, showAlert,
 * showExportInfo and showResult only forward to those two.
 */
package app.chord.view;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.midador.chorditor.R;

import app.ui.SheetCloseListener;

import java.util.Locale;

public class AlertHelper {

	public static void showSavedDialog(
			Context context, String title, String path,
			String error, SheetCloseListener listener) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate
				(R.layout.dlg_saved_location, null);
		TextView textView = view.findViewById(R.id.tv_location);
		// From Android 11 (API R) on, the location line is hidden. Below that, it shows the last
		// segment of the external storage path plus the title; for example "/storage/emulated/0"
		// and "Songs" give "0/Songs/".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(String.format(Locale.US, "%s/%s/",
					Environment.getExternalStorageDirectory().getAbsolutePath()
							.substring(Environment.getExternalStorageDirectory().getAbsolutePath()
									.lastIndexOf("/") + 1), title));
		}

		textView = view.findViewById(R.id.tv_file);
		textView.setText(path);

		textView = view.findViewById(R.id.tv_info);
		// A null error hides the info line, so only the location and file name show.
		if (error == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(error);
		}

		builder.setTitle(R.string.saved);
		// listener receives the OK click; the dialog has no other button.
		builder.setPositiveButton(android.R.string.ok, listener);
		AlertDialog dialog = builder.create();
		// The custom view is set on the created dialog, not on the builder.
		dialog.setView(view);
		dialog.show();
	}

	public static void showMessage(
			Context context, String title, String msg) {
		// showCancel is true here, so back or an outside touch also closes the message.
		AlertDialog.Builder builder = createBuilder(context, title, msg, true);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}

	public static AlertDialog.Builder createBuilder
		(Context context, String title, String msg, boolean showCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		// showCancel only controls whether back or an outside touch can dismiss the dialog; it
		// adds no cancel button.
		builder.setCancelable(showCancel);
		builder.setMessage(msg);
		return builder;
	}

	/** The callers' other names for showMessage. */
	public static void show(Context context, String title, String msg) {
		showMessage(context, title, msg);
	}

	public static void showAlert(Context context, String title, String msg) {
		showMessage(context, title, msg);
	}

	/** The callers' other names for showSavedDialog. */
	public static void showExportInfo(Context context, String title, String path,
			String error, SheetCloseListener listener) {
		showSavedDialog(context, title, path, error, listener);
	}

	public static void showResult(Context context, String title, String path,
			String error, SheetCloseListener listener) {
		showSavedDialog(context, title, path, error, listener);
	}
}
