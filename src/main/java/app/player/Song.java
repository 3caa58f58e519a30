/*
 * Holds one chord sheet: title, credits, tempo, capo and an ordered list of ChordData bars.
 * loadSong reads a file made of a two-byte signature, a 16-character hex CRC32, an 8-digit decimal
 * size and a Base64 body. It checks each part, decodes the body with TextCodec into JSON and
 * rebuilds a Song, reporting a status code through the callback. serialize writes the song as
 * version-2 JSON, runs it through TextCodec, gzips it and Base64-encodes it. setCapo transposes
 * the stored notes, buildStrumEvents turns each bar's pattern words into timed StrumEvents, and
 * addBar inserts bars at the lastBarIndex cursor.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import app.music.ChordCodec;
import app.codec.TextCodec;
import app.data.ChordGroup;
import app.ui.ChordData;
import app.ui.SheetCallback;
import app.ui.WarningDialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Song {
	/**
	 * Positions of removed bars; addBar resets their index to -1 and then empties this list before
	 * inserting.
	 */
	public ArrayList<Integer> removedBarIndexes = new ArrayList<>();
	/**
	 * Insertion cursor for addBar; -1 means the next bar goes to position 0, and loadSong leaves
	 * it on the last loaded bar.
	 */
	public int lastBarIndex = -1;

	public int           capo;
	public List<ChordData> bars;
	public long    savedTime;
	public int       tempo;
	public String      path;
	public String     title;
	public String     musicBy;
	public String    lyricsBy;
	public String   copyright;

	public Song()
	{
		savedTime = -1L;
		path      = "";
		title     = "";
		musicBy   = "";
		lyricsBy  = "";
		copyright = "";
		tempo     = 0;
		capo      = 0;
		lastBarIndex = -1;
		removedBarIndexes = new ArrayList<>();
		bars = new ArrayList<>();

		copyright = String.format(Locale.US, "Copyright\u24D2%1$d by ________",
			Calendar.getInstance().get(Calendar.YEAR));
		// Default tempo for new songs; loadSong replaces it with the tempo byte from "info".
		tempo = 25;
	}

	/**
	 * Reports through listener once per handled outcome. 0 comes with the song. -7 means the file
	 * could not be opened or read, -8 a bad signature, -10 a truncated header or body, -6 a size
	 * over 1 MiB, -9 a CRC mismatch, -4 a failed text decode and -2 malformed JSON. Non-numeric
	 * header fields give -10 too.
	 */
	public static void loadSong(Context context, boolean isTempFile, String path, SheetCallback listener)
	{
		InputStream bis;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		long crcBase;
		{
			FileInputStream fis = null;

			try
			{
				// A temp load reads the app-private file "temp.txt" and ignores path.
				if(isTempFile) {
					try {
						fis = context.openFileInput("temp.txt");
					} catch (FileNotFoundException e) {
						Log.e("LocFile", "FileNotFoundException");
					}
				}
				else
				{
					if(Build.VERSION.SDK_INT >= 30) {
						File f = new File(path);
						if (f.exists()) {
							try {
								fis = new FileInputStream(f);
							} catch (FileNotFoundException e) {
								Log.e("LocFile", "error : getInputStream");
							}
						}
					}
					else {
						File file = new File(path);
						if(file.exists()) {
							try {
								fis = new FileInputStream(file);
							} catch (FileNotFoundException e) {
								Log.e("FileUtil", "error : getInputStream");
							}
						}
					}
				}

				bis = fis;

				if(fis == null)
				{
					listener.onResult(-7, null);
					return;
				}

				// The header fields are read one byte at a time so that no body bytes are consumed
				// before the size is known.
				byte[] readBuffer = new byte[1024];
				int readLength;
				int readCount;

				// Signature
				readCount = 0;
				while(readCount<2)
				{
					readLength = bis.read(readBuffer, 0, 1);
					if(readLength==-1)
					{
						fis.close();
						listener.onResult(-8, null);
						return;
					}
					else
					{
						bos.write(readBuffer, 0, 1);
						readCount++;
					}
				}

				if(!bos.toString().equals("SF"))
				{
					fis.close();
					listener.onResult(-8, null);
					return;
				}

				// CRC32 & Size
				bos.reset();
				readCount = 0;
				while(readCount<16)
				{
					readLength = bis.read(readBuffer, 0, 1);
					if(readLength==-1)
					{
						fis.close();
						listener.onResult(-10, null);
						return;
					}
					else
					{
						bos.write(readBuffer, 0, 1);
						readCount++;
					}
				}

				// The 16 characters are parsed as hex; a non-hex field throws
				// NumberFormatException, which is caught below and reported as -10.
				crcBase = Long.decode("0x"+bos.toString());
				bos.reset();
				readCount = 0;
				while(readCount<8)
				{
					readLength = bis.read(readBuffer, 0, 1);
					if(readLength==-1)
					{
						fis.close();
						listener.onResult(-10, null);
						return;
					}
					else
					{
						bos.write(readBuffer, 0, 1);
						readCount++;
					}
				}

				// An 8-digit decimal field such as "00000512" gives 512; the limit of 1048576
				// matches the Base64 limit in serialize.
				int size = Integer.parseInt(bos.toString());
				if(size>1024*1024)
				{
					fis.close();
					listener.onResult(-6, null);
					return;
				}

				bos.reset();
				readCount = 0;
				while (true) {
					readLength = bis.read(readBuffer);
					if(readLength==-1)
					{
						break;
					}
					readCount += readLength;
					// Only the first size bytes are kept. For example, with size 512 and a first
					// read of 1024, readCount becomes 1024 and 1024 - (1024 - 512) = 512 bytes are
					// written.
					if(readCount>=size)
					{
						bos.write(readBuffer, 0, readLength - (readCount - size));
						readCount = size;
						break;
					}
					bos.write(readBuffer, 0, readLength);
				}
				bis.close();

				// The stream ended before size bytes arrived.
				if(readCount!=size)
				{
					listener.onResult(-10, null);
					return;
				}
			} catch (IOException e) {
				Log.w("", e.toString());
				listener.onResult(-7, null);
				return;
			} catch (NumberFormatException e) {
				Log.w("", e.toString());
				listener.onResult(-10, null);
				return;
			} finally {
				// The early returns close fis themselves; this closes it when a read or parse threw.
				try {
					if(fis != null) fis.close();
				} catch (IOException e) {
					Log.w("", e.toString());
				}
			}
		}

		// Convert to json.
		byte[] bb = bos.toByteArray();

		// The CRC is taken over the Base64 text exactly as stored, before decoding.
		CRC32 c32 = new CRC32();
		c32.update(bb);

		if(c32.getValue()!=crcBase)
		{
			listener.onResult(-9, null);
			return;
		}

		String   json = null;
		bb = Base64.decode(bb, Base64.NO_WRAP);
		json = TextCodec.decode(bb);

		if(json==null) {
			listener.onResult(-4, null);
			return;
		}

		// Convert json text to bars.
		try {
			JSONArray jsonDatas;

			JSONObject song = new JSONObject(json);
			// Version 2 and later store a capo on each bar.
			final int   ver = song.getInt("ver");

			Song newSong = new Song();

			newSong.setTitle(song.getString("title"));

			String      tmp = song.getString("musicby");
			newSong.musicBy = tmp!=null ? tmp : "";

			tmp = song.getString("lyricsby");
			newSong.lyricsBy = tmp!=null ? tmp : "";

			tmp = song.getString("copyright");
			newSong.copyright = tmp!=null ? tmp : "";

			// Bits 16 to 23 hold the tempo and the low byte holds the capo. For example, 7864322
			// gives tempo 120 and capo 2.
			final int     info = song.getInt("info");
			newSong.tempo = (info>>16)&0xff;

			// The value is discarded, but a missing or non-numeric timestamp still throws and ends
			// the load with -2.
			song.getLong("timestamp");
			// "datas" holds the bar array as a JSON string, so it is parsed a second time.
			jsonDatas = new JSONArray(song.getString("datas"));

			List<ChordData> dataList = new ArrayList<>();

			final int barCount = jsonDatas.length();
			ChordData lastData = null;

			for(int index=0; index<barCount; index++) {
				ChordData data = new ChordData();
				data.chord = new ChordGroup();

				JSONObject bar = jsonDatas.getJSONObject(index);

				data.chord.key1 = (byte) bar.getInt("k1");
				data.chord.key2 = (byte) bar.getInt("k2");
				data.chord.subBase1 = (byte)bar.getInt("sb1");
				data.chord.subBase2 = (byte)bar.getInt("sb2");
				data.chord.primaryName = bar.getString("name1");
				data.chord.secondaryName = bar.getString("name2");

				data.mode = bar.getInt("delta");
				data.name = bar.getString("lyrics");
				data.selected = bar.getInt("bpm");

				data.tuning = new TimeSignature();
				data.tuning.beats = (byte) bar.getInt("beat");
				data.tuning.beatUnit = (byte) bar.getInt("base");

				if(index==0) {
					lastData = data;
				}
				else {
					// Later bars take tempo and time signature from the first bar.
					data.selected = lastData.selected;
					data.tuning.beats = lastData.tuning.beats;
					data.tuning.beatUnit = lastData.tuning.beatUnit;
				}

				// ver >= 2
				if(ver>=2) {
					data.capo = bar.getInt("capo");
				}

				JSONArray ar = new JSONArray(bar.getString("notes"));
				int tmpLen = ar.length();

				// An empty array keeps the empty list that ChordData starts with.
				if(tmpLen>0) {
					data.upperNotes = new ArrayList<>();
					for(int i=0;i<tmpLen;i++) {
						data.upperNotes.add(ar.getInt(i));
					}
				}

				ar = new JSONArray(bar.getString("fingers"));
				tmpLen = ar.length();

				if(tmpLen>0) {
					data.lowerNotes = new ArrayList<>();
					for(int i=0;i<tmpLen;i++) {
						data.lowerNotes.add(ar.getInt(i));
					}
				}

				ar = new JSONArray(bar.getString("patterns"));
				tmpLen = ar.length();
				if(tmpLen>0) {
					data.extraNotes = new ArrayList<>();
					for(int i=0;i<tmpLen;i++) {
						data.extraNotes.add(ar.getInt(i));
					}
				}
				dataList.add(data);
			}

			newSong.bars = dataList;
			// Points the addBar cursor at the last bar, so later bars are appended.
			newSong.lastBarIndex = dataList.size()>0 ? dataList.size()-1 : -1;
			// The new Song starts with capo 0, so this shifts every upperNotes entry of each bar
			// up by the stored capo.
			newSong.setCapo(info&0xff);

			listener.onResult(0, newSong);
		} catch (JSONException e) {
			Log.w("", e.toString());
			listener.onResult(-2, null);
			return;
		}
	}

	// ===== Bar =====
	public final void setCapo(int capo) {
		// With no bars there is nothing to transpose, so only the value is stored.
		if (this.capo == capo || bars.size() == 0) {
			this.capo = capo;
			return;
		}
		// Modify upperNotes of bars.
		for (ChordData bar : bars) {
			if (capo == this.capo) {
				continue;
			}
			int index = 0;
			for(Integer note : bar.upperNotes) {
				// Entries of -1 or below are left unshifted; every other entry moves by the capo
				// difference. For example, going from capo 0 to 3 turns note 5 into 8.
				if (note > -1) {
					int newNote;
					if (capo > this.capo)
						newNote = note + (capo - this.capo);
					else
						newNote = note - (this.capo - capo);
					bar.upperNotes.set(index, newNote);
				}
				index++;
			}
		}

		this.capo = capo;
	}

	/**
	 * Returns an empty list for a non-positive bpm, which also keeps the divisions by bpm below
	 * from dividing by zero.
	 */
	public static ArrayList buildStrumEvents(int bpm, List barList) {
		ArrayList eventList = new ArrayList();
		int barIndex = -1;
		if (bpm <= 0) {
			return eventList;
		}
		Iterator iterator = barList.iterator();

		while(iterator.hasNext()) {
			++barIndex;
			ChordData bar = (ChordData)iterator.next();
			if (bar.extraNotes == null || bar.extraNotes.isEmpty()) {
				continue;
			}
			// bar.mode is the bar's total length in pattern units; at 0 or below the do-while runs
			// once.
			int totalCount = bar.mode;
			// When mode is positive and every pattern has length 0, measure would never advance,
			// so the bar is skipped.
			if (totalCount > 0 && !hasPatternLength(bar.extraNotes)) {
				continue;
			}
			int patternCount = bar.extraNotes.size();
			int count = 0;
			int measure = 0;

			do {
				// Low byte: string mask, next byte: length.
				int pattern = bar.extraNotes.get(count);
				int stringMask = pattern & 0xff;
				int length = pattern >> 8 & 0xff;
				// Clips the last pattern to what remains of the bar. With mode 0, length is
				// clipped to 0 and the time below falls back to strum_b.
				if (measure + length > totalCount) {
					length = totalCount - measure;
				}

				measure += length;
				if (stringMask > 0) {
					StrumEvent strumEvent = new StrumEvent();

					int note_i = 0;
					int capo = bar.capo;
					List<StringNote> easy = new ArrayList<>();

					while(true) {
						// After all six strings are checked the event is finished. At bpm 120,
						// strum_a is 500 and strum_b is 62, so length 4 gives time 124.
						if (note_i >= 6) {
							strumEvent.notes = easy;
							strumEvent.count = length;
							int strum_a = 60000 / bpm;
							int strum_b = strum_a / 8;
							long time = (long)(strum_b*length) / 2L;
							if (time == 0L) {
								time = strum_b;
							}

							strumEvent.time = time;
							strumEvent.barIndex = barIndex;
							eventList.add(strumEvent);
							break;
						}

						int q;
						q = ChordCodec.STRING_MASKS[note_i];

						// A string sounds only when all bits of its mask are set in stringMask and
						// the bar has a note for it; the bar's capo is added to the note.
						if ((q & stringMask) == q && bar.upperNotes != null && note_i < bar.upperNotes.size()) {
							easy.add(new StringNote(bar.upperNotes.get(note_i) + capo));
						}

						++note_i;
					}
				} else if (!eventList.isEmpty()) {
					StrumEvent currentStrum = (StrumEvent)eventList.get(eventList.size() - 1);
					currentStrum.count += length;
					int strum_b = 60000 / bpm / 8;
					currentStrum.time = currentStrum.count * strum_b / 2;
					if (currentStrum.time == 0L) {
						currentStrum.time = strum_b;
					}
				}

				++count;
				// Patterns repeat in a cycle until measure reaches the bar length.
				count %= patternCount;
			} while(measure < totalCount);
		}

		return eventList;
	}

	/**
	 * Reports whether any pattern has a nonzero length byte (bits 8 to 15); null entries are
	 * skipped.
	 */
	private static boolean hasPatternLength(List<Integer> patterns) {
		for (Integer pattern : patterns) {
			if (pattern != null && (pattern >> 8 & 0xff) > 0) {
				return true;
			}
		}
		return false;
	}
	
	// ===== Bar =====
	public final void addBar(ChordData bar) {
		if(removedBarIndexes.size() > 0) {
	    	// Reset
			for(int index : removedBarIndexes) {
				bars.get(index).index = -1;
			}

			removedBarIndexes.clear();
		}

		// List.add requires lastBarIndex + 1 to be no more than bars.size(). If the cursor is
		// behind the end of the list, the bar is inserted in the middle.
		bars.add(++lastBarIndex, bar);
	}

	public final ChordData getBar(int barIndex) {
		// Out-of-range indexes at or above the size give null, but a negative index still throws
		// from bars.get.
		return barIndex < bars.size() ? bars.get(barIndex) : null;
	}
			
	public final int getBarCount() {
		return bars != null ? bars.size() : 0; 
	}

	public final void setTitle(String title) {
		this.title = title != null ? title : "";
	}

	/**
	 * Writes the bar under the same keys that loadSong reads. Any exception is logged and turned
	 * into a false return.
	 */
	public static boolean writeBarJson(JSONObject json, ChordData bar) {
		try {
			{
				json.put("k1", bar.chord.key1);
				json.put("sb1", bar.chord.subBase1);
				json.put("name1", bar.chord.primaryName);

				json.put("k2", bar.chord.key2);
				json.put("sb2", bar.chord.subBase2);
				json.put("name2", bar.chord.secondaryName);

				json.put("delta", bar.mode);
				json.put("lyrics", bar.name);
				json.put("bpm", bar.selected);
				json.put("beat", bar.tuning.beats);
				json.put("base", bar.tuning.beatUnit);
			}

			json.put("notes", bar.upperNotes);
			json.put("capo", bar.capo);
			json.put("fingers", bar.lowerNotes);
			json.put("patterns", bar.extraNotes);
		} catch (Exception e) {
			Log.w("", e.toString());
			return false;
		}
		return true;
	}

	// ===== Json =====
	public final byte[] serialize(long timestamp, String newTitle, WarningDialogHelper errorHelper) {
		// Save to Json.
		JSONObject json = new JSONObject();
		String res = null;

		try {
			json.put("ver", 2);
			// A non-null newTitle also replaces this song's title.
			json.put("title", newTitle!=null ? (title=newTitle) : title);
			json.put("musicby", musicBy);
			json.put("lyricsby", lyricsBy);
			json.put("copyright", copyright);
			// Packs the low byte of the capo and the tempo byte at bits 16 to 23. For example,
			// capo 2 and tempo 120 give 7864322.
			json.put("info", capo&0xff|(tempo&0xff)<<16);
			json.put("timestamp", timestamp);

			// Bars
			JSONArray array = new JSONArray();
			ChordData bar;

			for(Iterator it=bars.iterator(); it.hasNext(); )
			{
				bar = (ChordData)it.next();
				// Notes are stored without the song's capo, which loadSong adds back.
				if(capo != 0) {
					// Works on bar.copy() so that the song's own bars keep their capo-shifted
					// notes.
					bar = bar.copy();
					for(int i = 0; i < bar.upperNotes.size(); i++)
						if(bar.upperNotes.get(i) > -1) bar.upperNotes.set(i, bar.upperNotes.get(i) - capo);
				}

				JSONObject bjson = new JSONObject();

				if(!writeBarJson(bjson, bar))
				{
					if(errorHelper!=null)
						errorHelper.showWarning("Error Json");
					// Stops at the first bar that cannot be written; the whole result is then
					// null.
					return null;
				}

				array.put(bjson);
			}
			json.put("datas", array.toString());
		} catch (JSONException e) {
			Log.w("", e.toString());
			if(errorHelper!=null)
				errorHelper.showWarning("Error Json");
			return null;
		}
		res = json.toString();

		byte[] bb = res.getBytes();
		// The bytes are encoded with TextCodec before compression; its return value is not used.
		TextCodec.encode(bb);

		// Compression.
		{
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			try {
				OutputStream gzipOutput = new GZIPOutputStream(byteOutput);
				gzipOutput.write(bb);
				gzipOutput.close();
			} catch (Exception e) {
				Log.w("BTJip", e.toString());
				// A null bb marks a compression failure so that it is reported below.
				bb = null;
			}
			if(bb!=null)
				bb = byteOutput.toByteArray();
		}

		if(bb==null)
		{
			if(errorHelper!=null)
				errorHelper.showWarning("Error compressing");
			return null;
		}

		// Encode to Base64.
		bb = Base64.encode(bb, Base64.NO_WRAP);

		// The same 1 MiB limit that loadSong applies to the body size.
		if(bb.length>1024*1024) {
			if(errorHelper!=null)
				errorHelper.showWarning("error too big.");
			return null;
		}
		return bb;
	}
}
