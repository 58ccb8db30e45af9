/*
 * Drives the contractions screen, opened from MainActivity's drawer, under Robolectric. It uses
 * the helpers inherited from MainScreenTestSupport and reads the contraction table through
 * ContractionsDao. Some tests record contractions by tapping the start/stop button. Others save
 * Contractions rows directly before the screen opens, so the screen has to load them when its view
 * is built. The rows helper turns each list row into a text label, with "!" for a purple frame, so
 * a whole list can be compared in one assertion. apiText and at convert between stored timestamps
 * and the API date format that server records and seeded rows use.
 */
package com.belvivex.android.gravidanza.fragments.contractions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.contractions.AskForHelpActivity;
import com.belvivex.android.gravidanza.activities.contractions.InfoContractionActivity;
import com.belvivex.android.gravidanza.model.db.dao.ContractionsDao;
import com.belvivex.android.gravidanza.model.db.vo.Contractions;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/** The contractions screen (ContractionsFragment) from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ContractionsTest extends MainScreenTestSupport {

	@Test
	public void contractionsAreTimedListedAndReachTheServerAtTheNextStart() throws Exception {
		Store.Account account = startApp("contrazioni@mail.example", 270);
		View screen = drawer(R.string.contractions).getView();

		// Each tap on the button toggles between starting and ending a contraction. The label
		// checks after the first two taps confirm the toggle both ways, and four taps leave two
		// complete contractions.
		click(screen, R.id.bt_contrazione);
		assertEquals("Fine contrazione", text(screen, R.id.bt_tx_contrazione));
		click(screen, R.id.bt_contrazione);
		assertEquals("Inizia contrazione", text(screen, R.id.bt_tx_contrazione));
		click(screen, R.id.bt_contrazione);
		click(screen, R.id.bt_contrazione);

		List<Contractions> saved = ContractionsDao.loadAllContractions();
		assertEquals(2, saved.size());
		for (Contractions c : saved) {
			// start > 0 shows that a real time was stored. end >= start holds because each end tap
			// came after its start tap.
			assertTrue(c.getStart() > 0 && c.getEnd() >= c.getStart());
		}
		// two contractions, the interval between them and the day
		assertEquals(4, rows(screen).size());

		// The server store is checked only after the restart, so it is the new start that sends
		// the contractions. Each record becomes a "start-end" string in a set, so the order of the
		// records does not matter.
		restart(MainActivity.class);
		Set<String> sent = new HashSet<>();
		for (Store.Record r : server.store.records(account.id, "contraction")) {
			sent.add(r.data.get("start_datetime") + "-" + r.data.get("end_datetime"));
		}
		// The expected strings use the same API format the records carry, built from the
		// timestamps the app itself stored.
		assertEquals(new HashSet<>(Arrays.asList(apiText(saved.get(0).getStart()) + "-" + apiText(saved.get(0).getEnd()),
				apiText(saved.get(1).getStart()) + "-" + apiText(saved.get(1).getEnd()))), sent);
	}

	private static String apiText(long timestamp) {
		return DateHelper.date2TexualDate(DateHelper.timestamp2Date(timestamp), DateHelper.API_DATEFORMAT);
	}

	/** The labels of the list's rows, from the top, and the alarm colour as "!". */
	private static List<String> rows(View screen) {
		ListView list = (ListView) screen.findViewById(R.id.list_view_contractions_group);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so the labels follow
			// the adapter's data at call time, whatever the ListView has laid out.
			View row = list.getAdapter().getView(i, null, list);
			String label = String.join(" | ", AppDriver.texts(row));
			// A row shows either the contraction container or the interval (offset) container.
			// Whichever is visible carries the background checked for the alarm colour.
			View frame = shown(row, R.id.item_list_contractions_container) ? row.findViewById(R.id.item_list_contractions_container)
					: row.findViewById(R.id.item_list_contractions_offset_container);
			// Only a plain ColorDrawable equal to the purple resource counts; any other background
			// leaves the label unmarked.
			if (frame.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) frame.getBackground()).getColor() == screen.getResources().getColor(R.color.purple)) {
				label += " !";
			}
			out.add(label);
		}
		return out;
	}

	private static Contractions contraction(String start, String end) {
		Contractions c = new Contractions();
		c.setStart(at(start));
		// A null end stores 0 as the end, as an open contraction has.
		c.setEnd(end == null ? 0 : at(end));
		c.save();
		return c;
	}

	private static long at(String time) {
		// Gives seconds, the unit the later tests use when they subtract 65 from the current
		// timestamp.
		return DateHelper.date2TimeStamp(DateHelper.textualDate2Date(time, DateHelper.API_DATEFORMAT, null));
	}

	@Test
	public void eachContractionShowsItsStartAndDurationAndCloseLongOnesAreMarked() throws Exception {
		openMain(270);
		// Worked example: starts at 10:00, 10:03 and 10:20 give intervals of 3 and 17 minutes,
		// counted start to start (end to start would give 2.5 and about 16). The 50-second
		// contraction and both intervals are marked; the 30-second and 20-second ones are not.
		contraction("2026-01-02 10:00:00", "2026-01-02 10:00:30");
		contraction("2026-01-02 10:03:00", "2026-01-02 10:03:50"); // 3 minutes on, 50 s long
		contraction("2026-01-02 10:20:00", "2026-01-02 10:20:20");
		View screen = drawer(R.string.contractions).getView();

		// oldest first, the day they began last
		assertEquals(Arrays.asList("Inizio 10:00 | Durata 30 secondi", "Intervallo | 3 min !", "Inizio 10:03 | Durata 50 secondi !",
				"Intervallo | 17 min !", "Inizio 10:20 | Durata 20 secondi", "Venerdì 2 gennaio 2026"), rows(screen));
	}

	@Test
	public void cancellingAContractionAsksFirst() throws Exception {
		openMain(270);
		contraction("2026-01-02 10:00:00", "2026-01-02 10:00:30");
		contraction("2026-01-02 10:03:00", "2026-01-02 10:03:50");
		View screen = drawer(R.string.contractions).getView();
		ListView list = (ListView) screen.findViewById(R.id.list_view_contractions_group);

		// Row 0 is the oldest contraction. The same row view is clicked twice: first the negative
		// button refuses and both rows stay, then the positive button confirms.
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.bt_contraction_cancel).performClick();
		// answer presses the given dialog button and returns the dialog's message.
		assertEquals("Vuoi eliminare questa contrazione?", answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(2, ContractionsDao.loadAllContractions().size());

		first.findViewById(R.id.bt_contraction_cancel).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, ContractionsDao.loadAllContractions().size());
		// With one contraction left there is no interval row, and the 50-second row loses its
		// mark, so the marking depends on the neighbouring contraction.
		assertEquals(Arrays.asList("Inizio 10:03 | Durata 50 secondi", "Venerdì 2 gennaio 2026"), rows(screen));
	}

	@Test
	public void aContractionStillOpenGoesOnBeingTimedAndCancellingItEndsTheMeasurement() throws Exception {
		openMain(270);
		Contractions open = new Contractions();
		// A start 65 seconds ago with no end is an open contraction. The button then offers to end
		// it, and the timer counts on from the stored start, so the minutes field reaches 01m.
		open.setStart(DateHelper.date2TimeStamp(new java.util.Date()) - 65);
		open.save();
		View screen = drawer(R.string.contractions).getView();

		assertEquals("Fine contrazione", text(screen, R.id.bt_tx_contrazione));
		// the timer's thread hands the time to the screen every tenth of a second
		await(() -> "01m".equals(text(screen, R.id.tx_minutes)));

		ListView list = (ListView) screen.findViewById(R.id.list_view_contractions_group);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_contraction_cancel).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ContractionsDao.loadAllContractions().isEmpty());
		// Cancelling the open row also stops the measurement: the button goes back to its start
		// label.
		assertEquals("Inizia contrazione", text(screen, R.id.bt_tx_contrazione));
	}

	@Test
	public void cancellingTheOpenContractionAfterAnEarlierOneAlsoEndsTheMeasurement() throws Exception {
		openMain(270);
		long now = DateHelper.date2TimeStamp(new java.util.Date());
		Contractions earlier = new Contractions();
		// The earlier contraction ends 570 s ago and the open one starts 65 s ago, so the open one
		// comes after the earlier one and the interval.
		earlier.setStart(now - 600);
		earlier.setEnd(now - 570);
		earlier.save();
		Contractions open = new Contractions();
		open.setStart(now - 65);
		open.save();
		View screen = drawer(R.string.contractions).getView();
		assertEquals("Fine contrazione", text(screen, R.id.bt_tx_contrazione));

		// the rows: the earlier one, the interval, the open one, the day
		ListView list = (ListView) screen.findViewById(R.id.list_view_contractions_group);
		// Index 2 is the open contraction. After it is cancelled, the earlier row is kept (same
		// id), and the measurement stops even though the open row was not the first.
		list.getAdapter().getView(2, null, list).findViewById(R.id.bt_contraction_cancel).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(earlier.getId(), ContractionsDao.loadAllContractions().get(0).getId());
		assertEquals(1, ContractionsDao.loadAllContractions().size());
		assertEquals("Inizia contrazione", text(screen, R.id.bt_tx_contrazione));
	}

	@Test
	public void theInfoAndHelpButtonsOpenTheirScreens() throws Exception {
		openMain(270);
		View screen = drawer(R.string.contractions).getView();

		click(screen, R.id.bt_info);
		InfoContractionActivity info = next(InfoContractionActivity.class);
		// The info screen must show some text. The help screen only has to open, and the null from
		// startedIntent shows nothing else was launched.
		assertTrue(text(info.getWindow().getDecorView(), R.id.tx_info_contraction).length() > 0);

		click(screen, R.id.bt_askforhelp);
		next(AskForHelpActivity.class);
		assertNull(startedIntent());
	}
}
