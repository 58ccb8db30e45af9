/*
 * Lets the user view, save or delete the note for one calendar day, which holds a nausea level, a
 * mood level, six yes/no symptom flags and free text. The day and its note are kept in static
 * fields shared by every instance, and _getNote reloads the note from NoteDao whenever the chosen
 * day changes. onStart binds the views and fills them from that note. The save menu action reads
 * the controls back into the note, stores it locally, updates CalendarFragment's notes map and
 * pushes an "add" operation through ApiDispatcher. The activity closes when the API answers,
 * whether it succeeds or fails.
 */
package com.belvivex.android.gravidanza.activities.calendar;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.fragments.calendar.CalendarFragment;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.belvivex.android.gravidanza.model.api.ApiErrorListener;
import com.belvivex.android.gravidanza.model.api.ApiJsonResponseListener;
import com.belvivex.android.gravidanza.model.api.adapters.NoteAdapter;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.db.dao.NoteDao;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity relativa all'inserimento di una nuova nota.
 * 
 * @see BaseActivity
 */
public class CalendarNewNoteActivity extends BaseActivity implements ApiJsonResponseListener, ApiErrorListener {

	/**
	 * Cached note shared by all instances; it counts as valid only while its date falls on the
	 * same day as getTimestamp().
	 */
	public static Note _note;
	public static Long _timestamp;

	/**
	 * Lazily defaults to DateHelper.getStartingDay of the current time's timestamp, so the field
	 * is never null once read.
	 */
	public static Long getTimestamp() {
		if (_timestamp == null) _timestamp = DateHelper.getStartingDay(DateHelper.date2TimeStamp(new Date()));
		return _timestamp;
	}

	/**
	 * Does not clear _note; _getNote compares dates on its next call and replaces a note from
	 * another day.
	 */
	public static void setTimestamp(Long timestamp) {
		CalendarNewNoteActivity._timestamp = timestamp;
	}

	public CharSequence mTitle;
	public CharSequence mDrawerTitle;

	ImageButton bt_cancella;

	/**
	 * A note set here is still replaced by _getNote if its date is not on the same day as
	 * getTimestamp().
	 */
	public static void _setNote(Note note) {
		_note = note;
	}

	/**
	 * Tries three sources in order: the cached note if it is from the same day, then
	 * NoteDao.getFromDay, then a new Note dated with the timestamp. It therefore never returns
	 * null, though a new note has no database id yet.
	 */
	public static Note _getNote() {
		if (_note == null || !DateHelper.isSameDay(_note.getNoteDate(), getTimestamp())) {
			_note = NoteDao.getFromDay(getTimestamp());
			if (_note == null) {
				_note = new Note();
				_note.setNoteDate(getTimestamp());
			}
		}
		return _note;
	}

	RadioButton nausee_0, nausee_1, nausee_2;
	RadioButton umore_0, umore_1, umore_2, umore_3, umore_4, umore_5;
	CheckBox stato_0, stato_1, stato_2, stato_3, stato_4, stato_5;
	EditText comment;
	/**
	 * Reference to this activity, passed to ApiDispatcher.push in three argument positions.
	 */
	CalendarNewNoteActivity current;

	/**
	 * @category ACTIVITY LIFECYCLE
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mTitle = mDrawerTitle = getTitle();
		this.current = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_calendar_new_note);

		setTitle(getTitle());
	}

	@Override
	protected void onStart() {
		// Runs each time the activity becomes visible, so the controls are filled again from the
		// current note.
		super.onStart();
		loadUI();
	}

	/**
	 * Flags are stored as Integer 1 or 0. Only a value of 1 checks a box; null or 0 leaves the box
	 * as it is and does not uncheck it.
	 */
	public void fillStates() {
		Note note = _getNote();
		if (note.getConstipation() != null && note.getConstipation().intValue() == 1)
			stato_0.setChecked(true);

		if (note.getHearthburn() != null && note.getHearthburn().intValue() == 1)
			stato_1.setChecked(true);

		if (note.getBack() != null && note.getBack().intValue() == 1)
			stato_2.setChecked(true);

		if (note.getUrination() != null && note.getUrination().intValue() == 1)
			stato_3.setChecked(true);

		if (note.getSleep() != null && note.getSleep().intValue() == 1)
			stato_4.setChecked(true);

		if (note.getCraving() != null && note.getCraving().intValue() == 1)
			stato_5.setChecked(true);

	}

	/**
	 * Levels 0 to 2 select the matching radio button; null or any other value selects none.
	 */
	public void fillNausee() {
		Note note = _getNote();
		if (note.getNausea() != null) {
			switch (note.getNausea()) {
				case 0:
					nausee_0.setChecked(true);
					break;
				case 1:
					nausee_1.setChecked(true);
					break;
				case 2:
					nausee_2.setChecked(true);
					break;

			}
		}
	}

	/**
	 * Mood levels 0 to 5 select the matching radio button; null or any other value selects none.
	 */
	public void fillUmore() {

		Note note = _getNote();
		if (note.getMood() != null) {
			switch (note.getMood()) {
				case 0:
					umore_0.setChecked(true);
					break;
				case 1:
					umore_1.setChecked(true);
					break;
				case 2:
					umore_2.setChecked(true);
					break;
				case 3:
					umore_3.setChecked(true);
					break;
				case 4:
					umore_4.setChecked(true);
					break;
				case 5:
					umore_5.setChecked(true);
					break;

			}
		}
	}

	/**
	 * Collega i controlli della vista e li popola con i dati della nota corrente.
	 */
	public void loadUI() {
		nausee_0 = (RadioButton) findViewById(R.id.nausee_0);
		nausee_1 = (RadioButton) findViewById(R.id.nausee_1);
		nausee_2 = (RadioButton) findViewById(R.id.nausee_2);

		umore_0 = (RadioButton) findViewById(R.id.umore_0);
		umore_1 = (RadioButton) findViewById(R.id.umore_1);
		umore_2 = (RadioButton) findViewById(R.id.umore_2);
		umore_3 = (RadioButton) findViewById(R.id.umore_3);
		umore_4 = (RadioButton) findViewById(R.id.umore_4);
		umore_5 = (RadioButton) findViewById(R.id.umore_5);

		stato_0 = (CheckBox) findViewById(R.id.stato_0);
		stato_1 = (CheckBox) findViewById(R.id.stato_1);
		stato_2 = (CheckBox) findViewById(R.id.stato_2);
		stato_3 = (CheckBox) findViewById(R.id.stato_3);
		stato_4 = (CheckBox) findViewById(R.id.stato_4);
		stato_5 = (CheckBox) findViewById(R.id.stato_5);

		comment = (EditText) findViewById(R.id.note_comment);

		// Must run after every findViewById above, because the fill methods use these fields
		// directly.
		fillNausee();
		fillUmore();
		fillStates();

		bt_cancella = (ImageButton) findViewById(R.id.bt_cancella);

		if (_getNote().getNote() != null) {
			comment.setText(_getNote().getNote());
		}

		// The delete listener is attached only when the note already has a database id of 1 or
		// more; for an unsaved note the button does nothing.
		if (_getNote() != null && _getNote().getId() != null && _getNote().getId() >= 1) {
			bt_cancella.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancellaNota();

				}
			});
		}

	}

	Menu menu;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so that onResume can rename the save item to match whether a note already exists.
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_calendar_new_note, menu);
		return true;
	}

	/**
	 * @category ACTION MENU
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.action_new_note) {

			// The cached note is updated in place from the controls and then saved. For example,
			// with only stato_2 checked, back becomes 1 and the other five flags become 0.
			Note note = _getNote();
			note = getStates(note);
			note = getNausee(note);
			note = getMood(note);

			if (comment != null && comment.getText() != null) {
				note.setNote(comment.getText().toString());
			}

			// Clears the deleted mark, so saving over a note deleted earlier for this day brings
			// it back.
			note.setDeleted(0);
			if (note.getGuid() != null && note.getGuid().equals("migration")) note.setGuid(null);
			note.save();

			// The event is logged only when the item still carries the action_save title, which
			// onResume sets when no stored note exists for the day.
			if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.action_save))) {
				Analytics.logEvent("Inserimento Nota", "salva Nuova Nota");
			}


			Long timestamp = note.getNoteDate();
			// The calendar map is keyed by the date in ITALIAN_DATEFORMAT, so the put below
			// replaces any entry for the same day.
			String data = DateHelper.date2TexualDate(DateHelper.timestamp2Date(timestamp), DateHelper.ITALIAN_DATEFORMAT);

			if (CalendarFragment.getNotes().containsKey(data)) {
				CalendarFragment.getNotes().remove(CalendarFragment.getNotes().get(data));
			}
			CalendarFragment.getNotes().put(data, note);

			// INVIO DATI
			ApiOperationRequest operation = new ApiOperationRequest();
			// Builds one operation by turning the note into JSON through NoteAdapter and then into
			// a Map through Gson. If toJSON returns null, the data is an empty map.
			operation.setOp("add");
			note.setGuid("");
			NoteAdapter adapter = new NoteAdapter();
			Gson gson = new Gson();
			JSONObject jsonObject = adapter.toJSON(note);
			String s = null;
			if (jsonObject != null) s = jsonObject.toString();
			Map<String, Object> map = new HashMap<String, Object>();
			if (s != null) map = gson.fromJson(s, map.getClass());
			CalendarFragment.notes = null;
			operation.setData(map);

			List<ApiOperationRequest> operations = new ArrayList<ApiOperationRequest>();
			operations.add(operation);

			ApiDispatcher api = new ApiDispatcher();
			// The push does not close the screen; finish happens later in onResponse or
			// onErrorResponse.
			api.push(current, operations, current, current);

			CalendarFragment.notes = null;
			return true;
		}

		// Any other menu item is left unhandled.
		return false;
	}

	/**
	 * The first checked button wins; if none is checked, the note keeps its earlier nausea value.
	 */
	private Note getNausee(Note note) {
		if (nausee_0.isChecked()) {
			note.setNausea(0);
		} else if (nausee_1.isChecked()) {
			note.setNausea(1);
		} else if (nausee_2.isChecked()) {
			note.setNausea(2);
		}
		return note;
	}

	/**
	 * The first checked button wins; if none is checked, the note keeps its earlier mood value.
	 */
	private Note getMood(Note note) {
		if (umore_0.isChecked()) {
			note.setMood(0);
		} else if (umore_1.isChecked()) {
			note.setMood(1);
		} else if (umore_2.isChecked()) {
			note.setMood(2);
		} else if (umore_3.isChecked()) {
			note.setMood(3);
		} else if (umore_4.isChecked()) {
			note.setMood(4);
		} else if (umore_5.isChecked()) {
			note.setMood(5);
		}
		return note;
	}

	/**
	 * Unlike nausea and mood, all six flags are always written, with an unchecked box giving 0.
	 */
	private Note getStates(Note note) {
		if (stato_0.isChecked()) {
			note.setConstipation(1);
		} else {
			note.setConstipation(0);
		}

		if (stato_1.isChecked()) {
			note.setHearthburn(1);
		} else {
			note.setHearthburn(0);
		}

		if (stato_2.isChecked()) {
			note.setBack(1);
		} else {
			note.setBack(0);
		}

		if (stato_3.isChecked()) {
			note.setUrination(1);
		} else {
			note.setUrination(0);
		}

		if (stato_4.isChecked()) {
			note.setSleep(1);
		} else {
			note.setSleep(0);
		}

		if (stato_5.isChecked()) {
			note.setCraving(1);
		} else {
			note.setCraving(0);
		}
		return note;
	}

	@Override
	public void onErrorResponse(VolleyError response) {
		// The note was already saved locally before the push; on error it is only logged and the
		// screen closes.
		Log.d("API", "Api error");

		Log.d("API", "Api error");
		finish();
	}

	@Override
	public void onResponse(JSONObject response) {
		// On success the response content is not read; the screen simply closes.
		Log.d("API", "success!");

		Log.d("API", "success!");
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Stores the menu again because onResume may run with a menu that was set up after
		// onCreateOptionsMenu.
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.logScreen("Nuova nota");
		// Making this button focusable in touch mode and giving it focus keeps the focus away from
		// the other views, such as the comment field, when the screen opens.
		Button i_have_got_the_focus = (Button) findViewById(R.id.i_have_got_the_focus);
		i_have_got_the_focus.setFocusableInTouchMode(true);
		i_have_got_the_focus.requestFocusFromTouch();
		i_have_got_the_focus.requestFocus();
		
		setTitle(getResources().getString(R.string.per_iniziare));

		Calendar c = new GregorianCalendar();
		c.setTime(DateHelper.timestamp2Date(_getNote().getNoteDate()));
		Note current = new Note();
		// The database is checked here instead of the cached note to decide between the update and
		// save titles. If the menu does not exist yet, the title stays as inflated.
		if ((current = NoteDao.getFromDay(_getNote().getNoteDate())) != null) {

			// Nota già presente
			if (menu != null) {
				MenuItem mItem = menu.findItem(R.id.action_new_note);
				if (mItem != null) {
					mItem.setTitle(getResources().getString(R.string.action_update));
				}
			}
		} else {
			if (menu != null) {
				MenuItem mItem = menu.findItem(R.id.action_new_note);
				if (mItem != null) {
					mItem.setTitle(getResources().getString(R.string.action_save));
				}
			}
		}

		// Calendar.MONTH is zero-based, so it indexes the months array directly; day 5 with month
		// index 2 gives "5 " + months[2] + " " + year.
		setTitle(c.get(Calendar.DAY_OF_MONTH) + " " + getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR));


	}

	/**
	 * Marks the note deleted, saves it, removes its calendar map entry and pushes a "delete"
	 * operation. The screen closes through the API callbacks.
	 */
	public void cancellaNota() {
		if (_getNote() != null) {
			_getNote().setDeleted(1);
			// n refers to the same object as the cached note, so it carries the deleted mark into
			// the JSON below.
			Note n = _getNote();
			_getNote().save();


			Long timestamp = n.getNoteDate();
			// Uses the same date key format as the save path, so the lookup hits that day's map
			// entry.
			String data = DateHelper.date2TexualDate(DateHelper.timestamp2Date(timestamp), DateHelper.ITALIAN_DATEFORMAT);
			if (CalendarFragment.getNotes().containsKey(data)) {

				CalendarFragment.getNotes().remove(CalendarFragment.getNotes().get(data));
			}

			// INVIO DATI
			ApiOperationRequest operation = new ApiOperationRequest();
			operation.setOp("delete");
			NoteAdapter adapter = new NoteAdapter();
			Gson gson = new Gson();
			JSONObject jsonObject = adapter.toJSON(n);
			String s = null;
			if (jsonObject != null) s = jsonObject.toString();
			Map<String, Object> map = new HashMap<String, Object>();
			if (s != null) map = gson.fromJson(s, map.getClass());
			CalendarFragment.notes = null;
			operation.setData(map);

			List<ApiOperationRequest> operations = new ArrayList<ApiOperationRequest>();
			operations.add(operation);

			ApiDispatcher api = new ApiDispatcher();
			api.push(current, operations, current, current);

			CalendarFragment.notes = null;

		}

	}

}
