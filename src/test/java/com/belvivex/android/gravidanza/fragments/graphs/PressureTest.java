/*
 * Exercises the blood pressure screen and its two forms under Robolectric, using
 * MainScreenTestSupport's helpers and the chart helpers imported from WeightTest. pickPressure
 * drives a pressure picker dialog, and stored reads back the saved measurements, oldest first.
 * Chart checks use x indexes that count days of the pregnancy: with startApp at day 140, today
 * sits at x 140 and a measurement from three days ago at 137.
 */
package com.belvivex.android.gravidanza.fragments.graphs;

import static com.belvivex.android.gravidanza.fragments.graphs.WeightTest.assertShows;
import static com.belvivex.android.gravidanza.fragments.graphs.WeightTest.daysAgo;
import static com.belvivex.android.gravidanza.fragments.graphs.WeightTest.lines;
import static com.belvivex.android.gravidanza.fragments.graphs.WeightTest.marker;
import static com.belvivex.android.gravidanza.fragments.graphs.WeightTest.tapPoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.graphs.FirstAccessPressureActivity;
import com.belvivex.android.gravidanza.activities.graphs.NewMeasurementPressureActivity;
import com.belvivex.android.gravidanza.model.db.vo.PressureMeasurement;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.github.mikephil.charting.charts.LineChart;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Blood pressure (GraphPreassureFragment): the first access, a measurement added, edited from its
 * point of the chart and deleted (NewMeasurementPressureActivity), and the chart.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureTest extends MainScreenTestSupport {

	/** Opens the field's picker, turns it to the given value and answers OK; the value it opened on. */
	static int pickPressure(View screen, int field, int mmHg) {
		// The field's click opens an AlertDialog. dialog() fetches it so its NumberPicker can be
		// set before answer presses OK.
		click(screen, field);
		AlertDialog picker = dialog();
		NumberPicker unity = (NumberPicker) picker.findViewById(R.id.pressure_unity);
		// The value the picker shows before it is turned is returned so tests can check the
		// default, e.g. 90 for an empty minimum.
		int opened = unity.getValue();
		unity.setValue(mmHg);
		answer(DialogInterface.BUTTON_POSITIVE);
		return opened;
	}

	static List<PressureMeasurement> stored() {
		// Only rows whose deleted column is below 1, ordered by when_date ascending, so a deleted
		// measurement no longer counts.
		return PressureMeasurement.find(PressureMeasurement.class, "deleted < ?", new String[] { "1" }, null, "when_date ASC", null);
	}

	@Test
	public void theFirstAccessStoresTheFirstMeasurementAndTheChartShowsIt() throws Exception {
		// With no measurement yet, the drawer entry leads to FirstAccessPressureActivity instead
		// of the chart.
		startApp("pressione@mail.example", 140);
		drawer(R.string.menu_pressione);
		FirstAccessPressureActivity first = next(FirstAccessPressureActivity.class);
		View form = first.getWindow().getDecorView();

		click(form, R.id.measurement_date);
		answer(DialogInterface.BUTTON_POSITIVE); // today, where the calendar opens
		assertEquals(DateHelper.date2TexualDate(new Date(), "dd/MM/yyyy"), text(form, R.id.measurement_date));
		pickPressure(form, R.id.measurement_max, 125);
		pickPressure(form, R.id.measurement_min, 80);
		menu(first, R.id.action_done);
		assertTrue(first.isFinishing());

		back(main);
		View screen = content();
		assertEquals("125 - 80", text(screen, R.id.tv_last_measure));
		List<List<String>> lines = lines((LineChart) screen.findViewById(R.id.linearChart));
		// Two lines, maximum then minimum, each holding one entry at x 140.
		assertEquals("[[140:125.0], [140:80.0]]", lines.toString());
		assertShows((LineChart) screen.findViewById(R.id.linearChart), 0);
	}

	@Test
	public void aMeasurementIsAddedThenEditedFromItsPointAndDeleted() throws Exception {
		// A measurement from three days ago, saved before the app starts, sits at x 137 beside the
		// one added today at x 140.
		PressureMeasurement before = new PressureMeasurement();
		before.setWhenDate(daysAgo(3));
		before.setPressure_max(110d);
		before.setPressure_min(70d);
		before.save();
		startApp("misure@mail.example", 140);
		View screen = drawer(R.string.menu_pressione).getView();
		LineChart chart = (LineChart) screen.findViewById(R.id.linearChart);

		menu(main, R.id.menu_option_add_preassure);
		NewMeasurementPressureActivity add = next(NewMeasurementPressureActivity.class);
		View form = add.getWindow().getDecorView();
		// Saving with no pressures picked answers with an error message and stores nothing.
		menu(add, R.id.action_save);
		assertEquals("Inserisci la pressione minima e la massima.", answer(DialogInterface.BUTTON_POSITIVE));
		pickPressure(form, R.id.measurement_max, 130);
		assertEquals(90, pickPressure(form, R.id.measurement_min, 85));
		((EditText) form.findViewById(R.id.measurement_comment)).setText("dopo pranzo");
		menu(add, R.id.action_save);
		assertEquals("Vuoi salvare la misurazione?", answer(DialogInterface.BUTTON_POSITIVE));
		back(main);
		assertEquals("[[137:110.0, 140:130.0], [137:70.0, 140:85.0]]", lines(chart).toString());
		assertEquals("130 - 85", text(screen, R.id.tv_last_measure));
		assertEquals("dopo pranzo", text(screen, R.id.preassure_comment));
		assertEquals("20 , 15", text(screen, R.id.tv_optimal_pressure));

		tapPoint(chart, 0, 137);
		assertEquals("110", marker(chart));
		menu(main, R.id.menu_option_add_preassure);
		NewMeasurementPressureActivity edit = next(NewMeasurementPressureActivity.class);
		form = edit.getWindow().getDecorView();
		assertEquals("110", text(form, R.id.measurement_max));
		assertTrue(shown(form, R.id.area_cancella));
		pickPressure(form, R.id.measurement_max, 115);
		menu(edit, R.id.action_save);
		answer(DialogInterface.BUTTON_POSITIVE);
		back(main);
		assertEquals("[[137:115.0, 140:130.0], [137:70.0, 140:85.0]]", lines(chart).toString());
		// The edit changed the values without adding a row: still two stored.
		assertEquals(2, stored().size());

		tapPoint(chart, 1, 137);
		menu(main, R.id.menu_option_add_preassure);
		NewMeasurementPressureActivity delete = next(NewMeasurementPressureActivity.class);
		click(delete.getWindow().getDecorView(), R.id.bt_cancella);
		assertEquals("Vuoi eliminare questa misurazione?", answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(delete.isFinishing());
		back(main);
		// Only today's entry remains on both lines, and stored() drops to one.
		assertEquals("[[140:130.0], [140:85.0]]", lines(chart).toString());
		assertEquals(1, stored().size());
	}
}
