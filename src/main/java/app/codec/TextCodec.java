/*
 * Converts song text bytes to and from their stored form. encode leaves the bytes unchanged.
 * decode inflates gzip data into a UTF-8 string and answers null for null input or any read
 * failure instead of throwing.
 */
package app.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Codec of the stored song text. Song.serialize passes the UTF-8 JSON bytes through encode, then
 * gzips them; decode takes the gzipped bytes back to the text.
 */
public final class TextCodec {

	private TextCodec() {
	}

	/**
	 * In-place transform of the JSON bytes before compression. No transform is known, so the
	 * bytes are left as they are.
	 */
	public static void encode(byte[] bytes) {
	}

	/** Gunzips the bytes and returns the UTF-8 text, or null on any failure. */
	public static String decode(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies in 4 KB chunks until read reports the end; the try block closes the stream on
			// every path.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
