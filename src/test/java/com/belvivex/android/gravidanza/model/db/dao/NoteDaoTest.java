package com.belvivex.android.gravidanza.model.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvivex.android.gravidanza.DefaultTimeZone;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The day of a note: what the calendar and the note screen find for a day, the calendar's map of
 * marked days, and the last note Home shows. In UTC; 1 March 2015 is 1425168000.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDaoTest {

	/**
	 * Epoch seconds; the zone rule below keeps every day boundary at UTC midnight.
	 */
	static final long DAY = 24 * 3600, MARCH_1 = 1425168000L;

	@Rule
	public final DefaultTimeZone zone = new DefaultTimeZone("UTC");

	@Before
	public void newDao() {
		// The DAO holds static state, so each test starts from an empty cache.
		NoteDao.resetDao();
	}

	@After
	public void restore() {
		PregnancyWheel.reset();
		NoteDao.resetDao();
	}

	static Note note(long when, int mood, int deleted) {
		Note n = new Note();
		n.setNoteDate(when);
		n.setMood(mood);
		n.setDeleted(deleted);
		// Saved to the database, so the DAO's queries can find it.
		n.save();
		return n;
	}

	@Test
	public void aDayFindsItsNoteAtAnyHourButNotADeletedOne() {
		// 23:30 on 1 March, looked up from 08:00: the whole calendar day matches, not a window
		// around the hour.
		note(MARCH_1 + 23 * 3600 + 1800, 4, 0);
		// Deleted, so 3 March stays empty even though a row exists for it.
		note(MARCH_1 + 2 * DAY + 3600, 2, 1);
		note(MARCH_1 + 3 * DAY, 5, 0);

		assertEquals(Integer.valueOf(4), NoteDao.getFromDay(MARCH_1 + 8 * 3600).getMood());
		assertNull(NoteDao.getFromDay(MARCH_1 + DAY));
		assertNull(NoteDao.getFromDay(MARCH_1 + 2 * DAY));
		// 86399 seconds is 23:59:59, the last second of 4 March.
		assertEquals(Integer.valueOf(5), NoteDao.getFromDay(MARCH_1 + 3 * DAY + 86399).getMood());
		// the calendar's marks, by date, from the first day's start to the last day's start
		assertEquals(new TreeSet<>(Arrays.asList("01/03/2015", "04/03/2015")), new TreeSet<>(NoteDao.getAllInMap(MARCH_1 + 3600, MARCH_1 + 3 * DAY + 3600).keySet()));
		// The range ends at 3 March 00:00, so 4 March is left out, and the deleted 3 March note is
		// never marked.
		assertEquals(new TreeSet<>(Arrays.asList("01/03/2015")), new TreeSet<>(NoteDao.getAllInMap(MARCH_1, MARCH_1 + 2 * DAY).keySet()));
	}

	@Test
	public void homeShowsTheNewestNoteOfThePregnancyUntilTheDaoIsReset() {
		Pregnancy p = new Pregnancy(1);
		p.dumRet = MARCH_1;
		p.expectedDate = MARCH_1 + 280 * DAY;
		PregnancyWheel.setCurrentPregnancy(p);
		note(MARCH_1 - DAY, 1, 0);
		note(MARCH_1 + 10 * DAY, 2, 0);
		// The newest note of all, but deleted, so it must not be the one shown.
		note(MARCH_1 + 20 * DAY, 3, 1);
		// Reset so the note is read from the database, not from an earlier cached answer.
		NoteDao.resetDao();
		assertEquals(Integer.valueOf(2), NoteDao.getLastNote().getMood());

		// another user's data wiped: the note goes with it
		Note.deleteAll(Note.class);
		// Without this reset the note read before the wipe would still be returned.
		NoteDao.resetDao();
		assertNull(NoteDao.getLastNote());
	}
}
