/*
 * Works the daily-note screen, CalendarNewNoteActivity, from the calendar's action-bar "+", from
 * the week screen and from Home's status image. Each test checks compound buttons and saves
 * through the options item, then waits for the screen to finish. Afterwards it checks the local
 * Note row, the server's "note" records for the account, and what the calendar shows. Updating and
 * deleting keep one note per day, both locally and on the server. A refused upload still closes
 * the screen and keeps the note locally.
 */
package com.belvivex.android.gravidanza.activities.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.fragments.calendar.CalendarTestSupport;
import com.belvivex.android.gravidanza.model.db.dao.NoteDao;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Note;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/**
 * The daily note, from the app's launcher: written from the calendar, the week and Home, kept for
 * its day, shown on the calendar and sent to the server. Days are counted in UTC.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyNoteTest extends CalendarTestSupport {

	/**
	 * Set by calendar() or directly by a test; tests read server records under account.id.
	 */
	Store.Account account;

	/** A signed-in user 100 days into her pregnancy starts the app and opens "Calendario". */
	void calendar(String email) throws Exception {
		account = startApp(email, 100);
		drawer(R.string.menu_calendario);
	}

	/** The calendar's "+" in MainActivity's action bar. */
	CalendarNewNoteActivity addFromCalendar(MainActivity main) throws Exception {
		assertTrue(main.menu.findItem(R.id.menu_option_add_calendar).isVisible());
		shadowOf(main).clickMenuItem(R.id.menu_option_add_calendar);
		return (CalendarNewNoteActivity) app.next();
	}

	/**
	 * Each id must name a CompoundButton; setChecked(true) never unchecks what is already set.
	 */
	static void check(Activity screen, int... ids) {
		for (int id : ids) {
			((CompoundButton) screen.findViewById(id)).setChecked(true);
		}
	}

	static boolean checked(Activity screen, int id) {
		return ((CompoundButton) screen.findViewById(id)).isChecked();
	}

	/** Saves with the action bar's item, then waits for the server's reply, which closes the screen. */
	void save(CalendarNewNoteActivity note) throws Exception {
		// Pending main-looper work runs before note.menu is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Calls the activity's handler directly, as a tap on the options item would.
		note.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, note.menu.findItem(R.id.action_new_note));
		closesOnReply(note);
	}

	void closesOnReply(Activity screen) throws Exception {
		// Right after the save the screen is still open, which shows that closing waits on the
		// server.
		assertFalse(screen.isFinishing());
		await(screen::isFinishing);
		// Then app.back() moves the driver on from the finished screen.
		app.back();
	}

	static String title(Activity a) {
		return ((ActionBarActivity) a).getSupportActionBar().getTitle().toString();
	}

	static String date(Activity a, LocalDate day) {
		// The title is the day, the month name from R.array.months and the year; getMonthValue is
		// 1-based, so March reads index 2.
		return day.getDayOfMonth() + " " + a.getResources().getStringArray(R.array.months)[day.getMonthValue() - 1] + " " + day.getYear();
	}

	@Test
	public void aNoteWrittenFromTheCalendarIsKeptShownAndSent() throws Exception {
		calendar("nota@mail.example");
		CalendarNewNoteActivity note = addFromCalendar(main);
		assertEquals(date(note, today), title(note));
		// umore_3 and nausee_1 give mood 3 and nausea 1; stato_0 and stato_4 give constipation and
		// sleep, while back stays 0.
		check(note, R.id.umore_3, R.id.nausee_1, R.id.stato_0, R.id.stato_4);
		((EditText) note.findViewById(R.id.note_comment)).setText("Un po' stanca");
		save(note);

		// The note is keyed by its day, passed as seconds.
		Note kept = NoteDao.getFromDay(seconds(today));
		assertEquals(Integer.valueOf(3), kept.getMood());
		assertEquals(Integer.valueOf(1), kept.getNausea());
		assertEquals(Integer.valueOf(1), kept.getConstipation());
		assertEquals(Integer.valueOf(1), kept.getSleep());
		assertEquals(Integer.valueOf(0), kept.getBack());
		assertEquals("Un po' stanca", kept.getNote());

		List<Store.Record> sent = server.store.records(account.id, "note");
		assertEquals(1, sent.size());
		Map<String, Object> data = sent.get(0).data;
		assertEquals(3, ((Number) data.get("mood")).intValue());
		assertEquals(1, ((Number) data.get("nausea")).intValue());
		assertEquals(1, ((Number) data.get("constipation")).intValue());
		assertEquals(1, ((Number) data.get("sleep")).intValue());
		assertEquals(0, ((Number) data.get("urination")).intValue());
		assertEquals("Un po' stanca", data.get("note"));
		// The server gets the day as dd/MM/yyyy text.
		assertEquals(today.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), data.get("note_date"));

		// back on the calendar: the note under the page and a dot on its day
		assertEquals(main, app.current);
		assertEquals(View.VISIBLE, main.findViewById(R.id.area_nota).getVisibility());
		assertEquals("Un po' stanca", text(main, R.id.comment));
		// Each checked symptom follows a newline, so two symptoms give a leading newline and two
		// names.
		assertEquals("\nStitichezza\nDisturbi del sonno", text(main, R.id.others));
		assertTrue(day((ViewGroup) main.findViewById(R.id.gridLayoutCalendar), today).hasEvent);
	}
	@Test
	public void updatingAndDeletingANoteDoTheSame() throws Exception {
		calendar("aggiorna@mail.example");
		CalendarNewNoteActivity note = addFromCalendar(main);
		check(note, R.id.umore_3, R.id.stato_2);
		save(note);

		// the day's note comes back filled in; another mood replaces the first
		note = addFromCalendar(main);
		// Reopening the same day shows the saved choices; umore_5 is then added to a form that
		// still holds stato_2.
		assertTrue(checked(note, R.id.umore_3) && checked(note, R.id.stato_2));
		check(note, R.id.umore_5);
		save(note);
		// There is still one row, so the second save replaced the day's note instead of adding
		// one.
		assertEquals(1, Note.count(Note.class, null, null));
		assertEquals(Integer.valueOf(5), NoteDao.getFromDay(seconds(today)).getMood());
		// the server too keeps the day's one note
		List<Store.Record> sent = server.store.records(account.id, "note");
		assertEquals(1, sent.size());
		assertEquals(5, ((Number) sent.get(0).data.get("mood")).intValue());
		assertEquals("\nMal di schiena", text(main, R.id.others));

		// deleted: kept as deleted, sent, and gone from the calendar
		note = addFromCalendar(main);
		note.findViewById(R.id.bt_cancella).performClick();
		closesOnReply(note);
		// getFromDay returns null for the deleted note, yet the row stays, with deleted set to 1.
		assertNull(NoteDao.getFromDay(seconds(today)));
		assertEquals(Integer.valueOf(1), Note.listAll(Note.class).get(0).getDeleted());
		assertTrue(server.store.records(account.id, "note").get(0).deleted);
		// no_nota replaces the note area once the day has no note.
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_nota).getVisibility());
		assertFalse(day((ViewGroup) main.findViewById(R.id.gridLayoutCalendar), today).hasEvent);
	}

	@Test
	public void anEmptyNoteFromHomeIsKeptAndSentWithoutMoodOrNausea() throws Exception {
		account = startApp("vuota@mail.example", 100);
		// Home's status image opens the note screen for today, which is saved untouched here.
		main.findViewById(R.id.status_image).performClick();
		save((CalendarNewNoteActivity) app.next());

		Note kept = NoteDao.getFromDay(seconds(today));
		// Unset mood and nausea stay null locally and reach the server as false, while craving is
		// 0 on both sides.
		assertNull(kept.getMood());
		assertNull(kept.getNausea());
		assertEquals(Integer.valueOf(0), kept.getCraving());
		assertEquals("", kept.getNote());
		Map<String, Object> data = server.store.records(account.id, "note").get(0).data;
		assertEquals(false, data.get("mood"));
		assertEquals(false, data.get("nausea"));
		assertEquals(0, ((Number) data.get("craving")).intValue());
		assertEquals("", data.get("note"));
	}

	@Test
	public void aNoteForTheDayShownInTheWeekClosesAlsoWhenTheServerRefusesIt() throws Exception {
		calendar("settimana@mail.example");
		// the token the device holds is no longer valid on the server
		UserDao.getCurrentUser().setAccessToken("scaduto");
		// another day of this month, whose week opens with that day shown
		LocalDate other = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.minusDays(1);
		AppDriver.tap(day((ViewGroup) main.findViewById(R.id.gridLayoutCalendar), other));
		CalendarWeekActivity week = (CalendarWeekActivity) app.next();
		assertTrue(day(shownWeek(week), other).isSelected2);
		shadowOf(week).clickMenuItem(R.id.menu_option_add_calendar);
		CalendarNewNoteActivity note = (CalendarNewNoteActivity) app.next();
		assertEquals(date(note, other), title(note));
		check(note, R.id.umore_1);
		// save still awaits finishing, so a refused upload must close the screen as well.
		save(note);

		assertEquals(Integer.valueOf(1), NoteDao.getFromDay(seconds(other)).getMood());
		// The note belongs only to the chosen day; none was made for today, and the server kept no
		// record.
		assertNull(NoteDao.getFromDay(seconds(today)));
		assertTrue(server.store.records(account.id, "note").isEmpty());
		// The driver lands back on the week screen, which now shows the note area.
		assertEquals(week, app.current);
		assertEquals(View.VISIBLE, week.findViewById(R.id.area_nota).getVisibility());
	}
}
