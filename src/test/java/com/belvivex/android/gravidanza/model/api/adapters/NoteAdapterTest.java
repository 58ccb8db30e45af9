/*
 * Tests NoteAdapter both ways. toJSON turns a local Note into the server's JSON, and getDbElement
 * turns a NoteEntity of server strings back into a Note. The UTC rule makes the day strings agree
 * with MARCH_5.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belvivex.android.gravidanza.DefaultTimeZone;
import com.belvivex.android.gravidanza.model.api.entities.NoteEntity;
import com.belvivex.android.gravidanza.model.db.vo.Note;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A note as the server gets it (type "note") and as it comes back. In UTC; 5 March 2015 is
 * 1425513600.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteAdapterTest {

	static final long MARCH_5 = 1425513600L;

	@Rule
	public final DefaultTimeZone zone = new DefaultTimeZone("UTC");

	@Test
	public void aNoteGoesOutWithItsDayAndFalseForAMissingMoodOrNausea() throws Exception {
		Note n = new Note();
		// Fifteen hours into the day still gives that day's date, so only the day part reaches
		// note_date.
		n.setNoteDate(MARCH_5 + 15 * 3600);
		n.setBack(1);
		n.setSleep(0);
		n.setNote("Un po' stanca");
		n.setDeleted(0);
		JSONObject json = new NoteAdapter().toJSON(n);
		assertEquals("note", json.getString("type"));
		assertEquals("05/03/2015", json.getString("note_date"));
		// An unset mood or nausea goes out as boolean false, while craving, also unset, is left
		// out of the JSON altogether.
		assertEquals(false, json.get("mood"));
		assertEquals(false, json.get("nausea"));
		assertEquals(1, json.getInt("back"));
		assertEquals(0, json.getInt("sleep"));
		assertFalse(json.has("craving"));
		assertEquals("Un po' stanca", json.getString("note"));

		// A real 0 is sent as the number 0, not as false.
		n.setMood(0);
		n.setNausea(2);
		json = new NoteAdapter().toJSON(n);
		assertEquals(0, json.getInt("mood"));
		assertEquals(2, json.getInt("nausea"));
	}

	@Test
	public void aNoteComesBackFromTheServersTexts() {
		NoteEntity e = new NoteEntity();
		e.setNote_date("05/03/2015");
		// "2.7" comes back as 2, with the fraction dropped; "false" and "true" become 0 and 1,
		// while "null" and the empty string become null.
		e.setMood("2.7");
		e.setNausea("false");
		e.setBack("true");
		e.setSleep("null");
		e.setCraving("");
		e.setNote("Nausea al mattino");
		Note n = new NoteAdapter().getDbElement(e);
		// The date text becomes the epoch seconds of that day's midnight in UTC.
		assertEquals(Long.valueOf(MARCH_5), n.getNoteDate());
		assertEquals(Integer.valueOf(2), n.getMood());
		assertEquals(Integer.valueOf(0), n.getNausea());
		assertEquals(Integer.valueOf(1), n.getBack());
		assertNull(n.getSleep());
		assertNull(n.getCraving());
		assertEquals("Nausea al mattino", n.getNote());
	}
}
