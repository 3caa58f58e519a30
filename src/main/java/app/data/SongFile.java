/*
 * An immutable value of four fields set once by the constructor with no checks, so a null name or
 * path or a negative size is kept as given.
 */
package app.data;

/**
 * A song file on external storage, as OpenFileActivity lists it: name, absolute path, last
 * modified time in ms and size in bytes.
 */
public final class SongFile {
	public final String name;
	public final String path;
	public final long modified;
	public final long size;

	public SongFile(String name, String path, long modified, long size) {
		this.name = name;
		this.path = path;
		this.modified = modified;
		this.size = size;
	}
}
