/*
 * Robolectric tests of the data layer on top of the installed databases: the song file round trip
 * and its error codes, a bundled progression decoded to bars, MIDI from MidiWriter parsed back
 * with javax.sound.midi, chord and pattern queries, and Settings that outlive their instance. The
 * bar and song helpers build the three-bar fixture that the file and MIDI tests share.
 */
package app.data;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import app.codec.TextCodec;
import app.midi.MidiWriter;
import app.player.PatternData;
import app.player.Settings;
import app.player.Song;
import app.player.StrumEvent;
import app.player.TimeSignature;
import app.ui.ChordData;
import com.midador.chorditor.TestState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = TestState.installDatabases();
	}

	/**
	 * Every bar gets the same 64-unit 3/4 setup, lower-note list, pattern list and selected 90,
	 * which the reload check compares against a literal; only key, name, lyrics and the six upper
	 * notes vary.
	 */
	static ChordData bar(int k1, String name, String lyrics, Integer... notes) {
		ChordData bar = new ChordData();
		bar.chord = new ChordGroup();
		bar.chord.key1 = k1;
		bar.chord.key2 = -1;
		bar.chord.primaryName = name;
		bar.chord.secondaryName = "";
		bar.mode = 64;
		bar.name = lyrics;
		bar.selected = 90;
		bar.tuning = new TimeSignature("3/4");
		bar.upperNotes.addAll(Arrays.asList(notes));
		bar.lowerNotes.addAll(Arrays.asList(-1, 1, -1, 2, 3, -1));
		// Lengths 16, 16 and 32 in the upper bits add up to the bar's 64.
		bar.extraNotes.addAll(Arrays.asList(16 << 8 | 0x1f, 16 << 8, 32 << 8 | 0x0f));
		return bar;
	}

	static Song song() {
		Song song = new Song();
		song.title = "Test song";
		// The MIDI test passes song.tempo to setHeader and then finds 25 as the program number.
		song.tempo = 25;
		song.addBar(bar(0, "", "la", 64, 60, 55, 52, 48, -1));
		song.addBar(bar(9, "m", "li", 64, 60, 57, 52, 45, -1));
		song.addBar(bar(7, "7", "lo", 65, 59, 55, 50, 47, 43));
		return song;
	}

	/** The "SF" file as BackgroundTask writes temp.txt: signature, CRC32, length, payload. */
	private File writeSongFile(Song song) throws Exception {
		byte[] payload = song.serialize(1000L, null, null);
		CRC32 crc = new CRC32();
		crc.update(payload);
		File file = new File(context.getFilesDir(), "song.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The header is 2 + 16 + 8 = 26 bytes: SF, the CRC as 16 hex digits, the length as 8
			// decimal digits; the payload starts at offset 26.
			out.write(("SF" + String.format("%016x", crc.getValue())
					+ String.format(Locale.US, "%08d", payload.length)).getBytes());
			out.write(payload);
		}
		return file;
	}

	private Object[] load(File file) {
		Object[] result = new Object[2];
		// The array is read right after the call, so this relies on the callback running before
		// loadSong returns.
		Song.loadSong(context, false, file.getPath(), (code, song) -> { result[0] = code; result[1] = song; });
		return result;
	}

	@Test
	public void songFileRoundTripsAndRejectsDamage() throws Exception {
		Song song = song();
		File file = writeSongFile(song);
		Object[] result = load(file);
		assertEquals(0, result[0]);
		Song back = (Song) result[1];
		assertEquals("Test song", back.title);
		assertEquals(25, back.tempo);
		assertEquals(3, back.bars.size());
		for (int i = 0; i < 3; i++) {
			ChordData a = song.bars.get(i), b = back.bars.get(i);
			assertEquals(a.chord.key1, b.chord.key1);
			assertEquals(a.chord.primaryName, b.chord.primaryName);
			assertEquals(a.name, b.name);
			assertEquals(a.mode, b.mode);
			assertEquals(90, b.selected);
			assertEquals("3/4", b.tuning.toString());
			assertEquals(a.upperNotes, b.upperNotes);
			assertEquals(a.lowerNotes, b.lowerNotes);
			assertEquals(a.extraNotes, b.extraNotes);
		}

		// A song whose notes carry its capo comes back with the same notes and capo.
		song.capo = 2;
		file = writeSongFile(song);
		back = (Song) load(file)[1];
		assertEquals(2, back.capo);
		assertEquals(song.bars.get(0).upperNotes, back.bars.get(0).upperNotes);

		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Offset 40 lies 14 bytes into the payload; flipping its lowest bit keeps the header
			// valid but breaks the CRC, which loadSong answers with -9.
			raf.seek(40);
			int b = raf.read();
			raf.seek(40);
			raf.write(b ^ 1);
		}
		assertEquals(-9, load(file)[0]);

		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// A newly opened RandomAccessFile is at offset 0, so this replaces the S of the
			// signature; the result is -8.
			raf.write('X');
		}
		assertEquals(-8, load(file)[0]);

		// Header digits that are no number are refused like a cut header, not thrown.
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Bytes 0 to 3: the signature is back to SF, but the first two CRC digits become zz,
			// giving -10.
			raf.write("SFzz".getBytes());
		}
		assertEquals(-10, load(file)[0]);
	}

	@Test
	public void bundledProgressionDecodesIntoBars() throws Exception {
		PrgDbHelper.getInstance(context);
		// The first row by dd, read again by rowid for its cp column alone.
		Cursor c = PrgDbHelper.prgDao.query("prg", PrgRecord.PrgColumns.ALL_COLUMNS, null, null, "dd asc");
		assertTrue(c.getCount() > 0);
		c.moveToFirst();
		long rowId = c.getLong(0);
		c.close();
		c = PrgDbHelper.prgDao.query("prg", new String[]{"cp"}, "rowid = ?", new String[]{String.valueOf(rowId)}, null);
		c.moveToFirst();
		// cp holds Base64 text of bytes that TextCodec.decode turns into JSON; its datas field is
		// itself a JSON array in string form.
		String json = TextCodec.decode(Base64.decode(c.getString(0), Base64.NO_WRAP));
		c.close();
		JSONArray bars = new JSONArray(new JSONObject(json).getString("datas"));
		assertTrue(bars.length() >= 3);
		for (int i = 0; i < bars.length(); i++) {
			// Brackets and spaces are stripped before parsing, e.g. [4158, 4096] becomes
			// 4158,4096, and each bar must yield at least one entry.
			assertFalse(ChordDao.parseIntList(bars.getJSONObject(i).getString("patterns")
					.replaceAll("[\\[\\] ]", "")).isEmpty());
		}
		// Input not in the codec's format yields null rather than an exception.
		assertNull(TextCodec.decode("not gzip".getBytes()));
	}

	@Test
	public void strumsWrittenByMidiWriterParseAsMidi() throws Exception {
		Song song = song();
		ArrayList<StrumEvent> events = Song.buildStrumEvents(90, song.bars);
		MidiWriter writer = new MidiWriter(context);
		writer.setHeader(90, song.tempo, 3, 2, 100);
		int notes = 0;
		for (StrumEvent e : events) {
			// 30 ticks per bar unit: a 64-unit bar is 1920 ticks, four quarters at the 480
			// resolution checked below.
			writer.addNotes(e.count * 30L, e.notes);
			notes += e.notes.size();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(writer.write(out));
		// A null stream is reported as false.
		assertFalse(writer.write(null));

		Sequence seq = MidiSystem.getSequence(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(480, seq.getResolution());
		int tempo = -1, program = -1, noteOns = 0;
		List<Integer> pitches = new ArrayList<>();
		for (int i = 0; i < seq.getTracks()[0].size(); i++) {
			MidiEvent ev = seq.getTracks()[0].get(i);
			if (ev.getMessage() instanceof MetaMessage && ((MetaMessage) ev.getMessage()).getType() == 0x51) {
				byte[] d = ((MetaMessage) ev.getMessage()).getData();
				// The tempo meta event carries microseconds per quarter in three big-endian bytes;
				// 60000000 / 90 is 666666.
				tempo = (d[0] & 0xff) << 16 | (d[1] & 0xff) << 8 | (d[2] & 0xff);
			} else if (ev.getMessage() instanceof ShortMessage) {
				ShortMessage m = (ShortMessage) ev.getMessage();
				if (m.getCommand() == ShortMessage.PROGRAM_CHANGE) program = m.getData1();
				if (m.getCommand() == ShortMessage.NOTE_ON && m.getData2() > 0) {
					noteOns++;
					pitches.add(m.getData1());
				}
			}
		}
		assertEquals(60000000 / 90, tempo);
		assertEquals(25, program);
		assertEquals(notes, noteOns);
		assertTrue(pitches.containsAll(Arrays.asList(48, 52, 55, 60, 64)));
		// Three bars of 64 units at 30 ticks a unit.
		assertEquals(3 * 64 * 30, seq.getTickLength());
	}

	@Test
	public void bundledChordDbServesTheAppQueries() {
		ChordDbHelper.getInstance(context);
		ChordDao dao = ChordDbHelper.chordDao;
		Chord c = dao.findChord(1);
		assertEquals(Arrays.asList(64, 60, 55, 52, 48, -1), c.notes);
		ChordGroup g = dao.findGroup(c.groupId);
		// The third argument moves the name: 0 keeps C, 2 gives D.
		assertEquals("C", ChordGroup.formatName(g, -1, 0));
		assertEquals("D", ChordGroup.formatName(g, -1, 2));
		for (int k = 0; k < 12; k++) {
			for (String name : new String[]{"Major", "m", "7"}) {
				// Every key must offer Major, m and 7 chords with k2 = -1 and maxf at most 4.
				Cursor cur = dao.query("chord left join grp on chord.gid = grp.rowid", ChordColumns.CHORD_JOIN_COLUMNS,
						"grp.k1 = ? and grp.name1 = ? and grp.k2 = -1 and chord.maxf <= 4",
						new String[]{String.valueOf(k), name}, null);
				assertTrue(k + name, cur.getCount() > 0);
				cur.close();
			}
		}

		PatternData p = new PatternData();
		p.memo = "mine";
		p.beats = 64;
		p.mask = 0x3f;
		p.patterns = Arrays.asList(16 << 8 | 0x3f, 16 << 8, 32 << 8 | 0x0f);
		ContentValues values = ChordDao.toContentValues(p);
		// Inserted through the DAO's db, then read back: patterns survive their string form and
		// beats lands in delta.
		long id = dao.db.insert("pattern", null, values);
		Cursor cur = dao.query("pattern", ChordColumns.ROWID_ALL, "rowid = ?", new String[]{String.valueOf(id)}, null);
		assertTrue(cur.moveToFirst());
		assertEquals(p.patterns, ChordDao.parseIntList(cur.getString(cur.getColumnIndex("patterns"))));
		assertEquals(64, cur.getInt(cur.getColumnIndex("delta")));
		cur.close();
	}

	@Test
	public void settingsSurviveANewInstance() {
		Settings.getInstance(context);
		// commit returns after the write, so the values are stored before TestState.reset and the
		// fresh getInstance reads them back.
		Settings.prefs.edit().putInt("capo", 3).putInt("use_hand", 1).putInt("board_orientation", 0).commit();
		Settings.setPremium(true);
		TestState.reset();
		Settings.getInstance(context);
		assertEquals(3, Settings.capo);
		assertEquals(1, Settings.hand);
		assertEquals(0, Settings.orientation);
		assertTrue(Settings.isPremium());
	}
}
