package com.belvivex.android.gravidanza.fragments.graphs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.graphs.FirstAccessBalanceActivity;
import com.belvivex.android.gravidanza.activities.graphs.NewMeasurementBalanceActivity;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/**
 * Weight (GraphBalanceFragment): the first access, a weight added or edited
 * (NewMeasurementBalanceActivity) and the chart with the expected gain band.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightTest extends MainScreenTestSupport {

	/** Opens the field's weight picker, turns it to kilos and tenths, answers OK; the value it opened on. */
	static String pickWeight(View screen, int field, int kilos, int tenths) {
		// The dialog has two pickers, whole kilos and tenths. The value it opened on is returned
		// as "kilos.tenths", e.g. "50.0" for an empty field.
		click(screen, field);
		AlertDialog picker = dialog();
		NumberPicker whole = (NumberPicker) picker.findViewById(R.id.weight_unity);
		NumberPicker decimal = (NumberPicker) picker.findViewById(R.id.weight_decimal);
		String opened = whole.getValue() + "." + decimal.getValue();
		whole.setValue(kilos);
		decimal.setValue(tenths);
		answer(DialogInterface.BUTTON_POSITIVE);
		return opened;
	}

	/**
	 * One NumberPicker in centimetres; returns the value it opened on as text, e.g. "160" when
	 * empty.
	 */
	static String pickHeight(View screen, int field, int centimetres) {
		click(screen, field);
		AlertDialog picker = dialog();
		NumberPicker whole = (NumberPicker) picker.findViewById(R.id.height_unity);
		String opened = "" + whole.getValue();
		whole.setValue(centimetres);
		answer(DialogInterface.BUTTON_POSITIVE);
		return opened;
	}

	/** What the chart was given: its lines, each entry as "x:value". */
	static List<List<String>> lines(LineChart chart) throws Exception {
		// Each entry becomes its x index, a colon and its value, e.g. "140:64.0". Lines keep the
		// data sets' order, which tests use to tell band from weights.
		List<List<String>> out = new ArrayList<>();
		for (LineDataSet set : data(chart).getDataSets()) {
			List<String> line = new ArrayList<>();
			for (Entry e : set.getEntries()) {
				line.add(e.getXIndex() + ":" + e.getVal());
			}
			out.add(line);
		}
		return out;
	}

	static LineData data(LineChart chart) throws Exception {
		// Reads the chart's private data field by reflection; getDeclaredField throws if LineChart
		// has no such field.
		Field data = LineChart.class.getDeclaredField("data");
		data.setAccessible(true);
		return (LineData) data.get(chart);
	}

	/** The line, in the colour the screen gives it, shows on the chart's frame. */
	static void assertShows(LineChart chart, int line) throws Exception {
		// The chart's parent background must be a ColorDrawable or the cast fails. The line passes
		// when its luminance, on a 0 to 1 scale, differs from the frame's by more than 0.5.
		int frame = ((ColorDrawable) ((View) chart.getParent()).getBackground()).getColor();
		assertTrue(Math.abs(Color.luminance(data(chart).getDataSets().get(line).getColor()) - Color.luminance(frame)) > 0.5f);
	}

	/** Taps the chart on the point of the given line's entry at the given x index. */
	static void tapPoint(LineChart chart, int line, int x) throws Exception {
		// A point's pixel position depends on the chart's current y bounds, so yBounds is invoked
		// and its result passed to toPixels along with the entry.
		Method bounds = LineChart.class.getDeclaredMethod("yBounds");
		bounds.setAccessible(true);
		Method toPixels = LineChart.class.getDeclaredMethod("toPixels", Entry.class, float[].class);
		toPixels.setAccessible(true);
		for (Entry e : data(chart).getDataSets().get(line).getEntries()) {
			if (e.getXIndex() == x) {
				float[] p = (float[]) toPixels.invoke(chart, e, bounds.invoke(chart));
				// selectValueAt takes the pixel point, and idle() lets what the selection triggers
				// run before the test reads state.
				chart.selectValueAt(p[0], p[1]);
				idle();
				return;
			}
		}
		// Reached only when the line has no entry at that x, which fails the test.
		throw new AssertionError("no point at " + x);
	}

	static long daysAgo(int days) {
		// Counts back whole calendar days from now, so the time of day is kept. DateHelper turns
		// the date into the stored timestamp.
		Calendar day = new GregorianCalendar();
		day.add(Calendar.DAY_OF_YEAR, -days);
		return DateHelper.date2TimeStamp(day.getTime());
	}

	/** Draws the chart; the text of the marker it shows over the selected value. */
	static String marker(LineChart chart) throws Exception {
		// The chart is drawn onto an off-screen bitmap of its own size, then the private
		// markerView is read for the text over the selected value.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		Field marker = LineChart.class.getDeclaredField("markerView");
		marker.setAccessible(true);
		return ((TextView) ((View) marker.get(chart)).findViewById(R.id.value)).getText().toString();
	}

	static BalanceMeasurement weight(int daysAgo, double kilos) {
		BalanceMeasurement b = new BalanceMeasurement();
		b.setWhenDate(daysAgo(daysAgo));
		b.setWeight(kilos);
		// The measurement returned by saveMeasurement is handed back; tests compare its id later.
		return BalanceMeasurementDao.saveMeasurement(b);
	}

	/** The current pregnancy's start weight and height, as the first access leaves them. */
	static void startingAt(double kilos, double centimetres) {
		// Saved on the current pregnancy, so the weight screen finds a start weight and height
		// already set.
		Pregnancy p = PregnancyWheel.getCurrentPregnancy();
		p.setStartWeight(kilos);
		p.setStartHeight(centimetres);
		p.save();
	}

	@Test
	public void theFirstAccessAsksForStartWeightHeightAndWeightAndTheChartFollows() throws Exception {
		startApp("bilancia@mail.example", 140);
		drawer(R.string.menu_bilancia);
		FirstAccessBalanceActivity first = next(FirstAccessBalanceActivity.class);
		View form = first.getWindow().getDecorView();

		// Done on an empty form shows the error message and stores no weight.
		menu(first, R.id.action_done);
		assertEquals("Inserisci peso iniziale, peso attuale e altezza.", answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(BalanceMeasurementDao.getAll().isEmpty());

		assertEquals("50.0", pickWeight(form, R.id.measurement_initial_weight, 60, 3));
		// The second pick of the initial weight opens on 60.3, the value the first pick left.
		assertEquals("60.3", pickWeight(form, R.id.measurement_initial_weight, 60, 5));
		assertEquals("160", pickHeight(form, R.id.measurement_height, 165));
		assertEquals("50.0", pickWeight(form, R.id.measurement_actual_weight, 64, 0));
		// The start weight is already on the pregnancy before done is pressed.
		assertEquals(60.5, PregnancyWheel.getCurrentPregnancy().getStartWeight(), 0);
		assertEquals("60.5", text(form, R.id.measurement_initial_weight));
		menu(first, R.id.action_done);
		assertTrue(first.isFinishing());

		assertEquals(60.5, PregnancyWheel.getCurrentPregnancy().getStartWeight(), 0);
		assertEquals(165.0, PregnancyWheel.getCurrentPregnancy().getStartHeight(), 0);
		back(main);
		View chart = content();
		assertEquals("60.5 Kg", text(chart, R.id.tv_peso_iniziale));
		List<List<String>> lines = lines((LineChart) chart.findViewById(R.id.linearChart));
		// the band's upper and lower lines, then the weights: today's 64 kg on day 140
		assertEquals("[140:64.0]", lines.get(2).toString());
		assertShows((LineChart) chart.findViewById(R.id.linearChart), 2);
		// Band lines start at x 0 with one entry per day, so list position 133 holds x 133. For a
		// 60.5 kg start the band there runs from 63.45 to 66.0 kg.
		assertEquals("133:66.0", lines.get(0).get(133));
		assertEquals("133:63.45", lines.get(1).get(133));
	}

	@Test
	public void aWeightIsEditedFromHomeAddedFromTheMenuAndBothReachTheServerAtTheNextStart() throws Exception {
		// The account, a pregnancy at day 140 from 60 kg and 165 cm, and a weight of 62 kg a week
		// ago are all set before launch.
		Store.Account account = signedIn("peso@mail.example", null);
		pregnantSince(140);
		startingAt(60, 165);
		BalanceMeasurement lastWeek = weight(7, 62);
		launch();
		afterLastSync();

		View home = content();
		assertEquals("62.0 Kg", text(home, R.id.current_weight));
		// Tapping the home weight opens the form on the latest measurement, dated seven days ago,
		// whose picker opens on 62.0.
		click(home, R.id.current_weight_area);
		NewMeasurementBalanceActivity edit = next(NewMeasurementBalanceActivity.class);
		View form = edit.getWindow().getDecorView();
		assertEquals(DateHelper.date2TexualDate(DateHelper.timestamp2Date(daysAgo(7)), "dd/MM/yyyy"), text(form, R.id.measurement_date));
		assertEquals("62.0", pickWeight(form, R.id.measurement_actual_weight, 62, 5));
		menu(edit, R.id.action_done);
		back(main);
		assertEquals("62.5 Kg", text(home, R.id.current_weight));

		View chart = drawer(R.string.menu_bilancia).getView();
		menu(main, R.id.menu_option_add_weight);
		NewMeasurementBalanceActivity add = next(NewMeasurementBalanceActivity.class);
		form = add.getWindow().getDecorView();
		assertEquals(DateHelper.date2TexualDate(new Date(), "dd/MM/yyyy"), text(form, R.id.measurement_date));
		assertEquals("62.5", pickWeight(form, R.id.measurement_actual_weight, 63, 0));
		menu(add, R.id.action_done);
		back(main);
		// The edited week-old weight sits at x 133 and today's new one at 140, and the first
		// stored row keeps the original id.
		assertEquals("[133:62.5, 140:63.0]", lines((LineChart) chart.findViewById(R.id.linearChart)).get(2).toString());
		assertEquals(lastWeek.getId(), BalanceMeasurementDao.getAll().get(0).getId());

		// On restart the server's store holds both weights as "wnote" records for the account. The
		// edited one comes first, its when set to the start of its day.
		restart(MainActivity.class);
		List<Store.Record> sent = server.store.records(account.id, "wnote");
		assertEquals(2, sent.size());
		assertEquals(62.5, ((Number) sent.get(0).data.get("weight")).doubleValue(), 0);
		assertEquals(DateHelper.getStartingDay(daysAgo(7)).longValue(), ((Number) sent.get(0).data.get("when")).longValue());
		assertEquals(63.0, ((Number) sent.get(1).data.get("weight")).doubleValue(), 0);
		// the reply's guids are kept, so the weights go as updates from now on
		assertEquals(sent.get(0).guid, BalanceMeasurement.findById(BalanceMeasurement.class, lastWeek.getId()).getGuid());
	}

	@Test
	public void theExpectedWeightsFollowTheClassOfTheBodyMassIndex() throws Exception {
		// Day 140, the 21st week; today's weight of 64 kg is compared with each start weight's
		// class.
		openMain(140); // week 21
		weight(0, 64);
		// All rows use 165 cm, e.g. 45 / 1.65² ≈ 16.5. The gap is 64 kg against the nearer bound
		// of the expected range and zero inside it: 64 − 51.6 = 12.4 for 45 kg, 64 − 77.3 = −13.3
		// for 75 kg.
		String[][] classes = {
				// start kg, expected now, gap from it, expected at the end
				{ "45", "49.0 - 51.6 Kg", "12.4 Kg", "57.5 - 63.0Kg" }, // BMI 16.5
				{ "60", "63.3 - 66.0 Kg", "0.0 Kg", "71.5 - 76.0Kg" }, // BMI 22.0
				{ "75", "77.3 - 79.6 Kg", "-13.3 Kg", "82.0 - 86.5Kg" }, // BMI 27.5
				{ "90", "91.9 - 94.2 Kg", "-27.9 Kg", "95.0 - 99.0Kg" }, // BMI 33.1
		};
		// A start weight is in place before the weight screen opens; the first test shows that
		// without one the drawer leads to the first-access form.
		startingAt(45, 165);
		View screen = drawer(R.string.menu_bilancia).getView();
		for (String[] c : classes) {
			startingAt(Double.parseDouble(c[0]), 165);
			// After each change back(main) is called, and the same screen view is read for the new
			// class.
			back(main);
			// The start weight is the assertion message, naming the row that fails.
			assertEquals(c[0] + " kg", c[1], text(screen, R.id.tv_peso_ottimale));
			assertEquals(c[0] + " kg", c[2], text(screen, R.id.tv_variazione));
			assertEquals(c[0] + " kg", c[3], text(screen, R.id.tv_peso_finale));
		}
	}

	@Test
	public void oneWeightIsKeptPerDayAndAPointOfTheChartIsEditedInItsRow() throws Exception {
		openMain(140);
		startingAt(60, 165);
		// A weight from three days ago carrying a guid, to check that an edit keeps it.
		BalanceMeasurement pushed = weight(3, 61);
		pushed.setGuid("g-61");
		pushed.save();
		LineChart chart = (LineChart) drawer(R.string.menu_bilancia).getView().findViewById(R.id.linearChart);

		// Two saves on today's date, 63 then 64 kg; the chart keeps only 64 at x 140.
		for (int kilos : new int[] { 63, 64 }) {
			menu(main, R.id.menu_option_add_weight);
			NewMeasurementBalanceActivity add = next(NewMeasurementBalanceActivity.class);
			pickWeight(add.getWindow().getDecorView(), R.id.measurement_actual_weight, kilos, 0);
			menu(add, R.id.action_done);
			back(main);
		}
		assertEquals("[137:61.0, 140:64.0]", lines(chart).get(2).toString());

		tapPoint(chart, 0, 137); // the band
		assertNull(NewMeasurementBalanceActivity.balanceMeasurement);
		tapPoint(chart, 2, 137);
		assertEquals(pushed.getId(), NewMeasurementBalanceActivity.balanceMeasurement.getId());
		assertEquals("61", marker(chart));
		// The add item then opens the form on that selected row, whose picker opens on 61.0.
		menu(main, R.id.menu_option_add_weight);
		NewMeasurementBalanceActivity edit = next(NewMeasurementBalanceActivity.class);
		assertEquals("61.0", pickWeight(edit.getWindow().getDecorView(), R.id.measurement_actual_weight, 61, 5));
		menu(edit, R.id.action_done);
		back(main);

		assertEquals("[137:61.5, 140:64.0]", lines(chart).get(2).toString());
		tapPoint(chart, 2, 137);
		assertEquals("61.5", marker(chart));
		// The edit updated the same row in place, keeping both its id and its guid.
		BalanceMeasurement edited = BalanceMeasurementDao.getAll().get(0);
		assertEquals(pushed.getId(), edited.getId());
		assertEquals("g-61", edited.getGuid());
	}
}
