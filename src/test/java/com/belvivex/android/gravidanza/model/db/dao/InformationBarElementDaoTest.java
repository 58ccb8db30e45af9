/*
 * Checks which hints the Home information bar lists, and what each opens, as the pregnancy
 * advances, after the birth and after the end. since builds a pregnancy some days along, makes it
 * current in PregnancyWheel and resets the DAO. hints turns getBarElements into a map from message
 * text to target name, and expected with join builds the map to compare against. forget resets the
 * DAO and the wheel after every test.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.calendar.CalendarNewNoteActivity;
import com.belvivex.android.gravidanza.activities.contractions.AskForHelpActivity;
import com.belvivex.android.gravidanza.fragments.SettingsFragment;
import com.belvivex.android.gravidanza.fragments.advice.AdviceFragment;
import com.belvivex.android.gravidanza.fragments.calendar.CalendarFragment;
import com.belvivex.android.gravidanza.fragments.doubt.AllDoubtsFragment;
import com.belvivex.android.gravidanza.fragments.graphs.GraphBalanceFragment;
import com.belvivex.android.gravidanza.fragments.graphs.GraphPreassureFragment;
import com.belvivex.android.gravidanza.fragments.names.NamesAllFragment;
import com.belvivex.android.gravidanza.model.db.vo.HelpContact;
import com.belvivex.android.gravidanza.model.db.vo.InformationBarElement;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hints of the Home information bar, and where each leads, for the week of the pregnancy,
 * whether a sex is known, whether help contacts are set, and after the birth or the end.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationBarElementDaoTest {

	/**
	 * Seconds in a day, because the pregnancy dates are epoch seconds.
	 */
	static final long DAY = 24 * 3600;

	@After
	public void forget() {
		InformationBarElementDao.resetDao();
		PregnancyWheel.reset();
	}

	/**
	 * dumRet is set that many days before now and expectedDate 280 days after it, so since(281,
	 * ...) is one day past the expected date. reset is called after the pregnancy is set, and the
	 * tests call it again whenever they change the pregnancy.
	 */
	static Pregnancy since(long days, int sex) {
		Pregnancy p = new Pregnancy(1);
		p.dumRet = System.currentTimeMillis() / 1000 - days * DAY;
		p.expectedDate = p.dumRet + 280 * DAY;
		p.setCumulateSex(sex);
		PregnancyWheel.setCurrentPregnancy(p);
		InformationBarElementDao.reset();
		return p;
	}

	/** Each hint's message and the class of the screen it opens ("" for none), in order. */
	static Map<String, String> hints() {
		Map<String, String> out = new LinkedHashMap<>();
		for (InformationBarElement e : InformationBarElementDao.getBarElements()) {
			// A hint opens either an activity class or a fragment instance; the fragment's class
			// is taken so that both compare by simple name, and a hint with neither maps to "".
			Object target = e.getActivity() != null ? e.getActivity() : e.getFragment() != null ? e.getFragment().getClass() : null;
			// Keys are message texts, so two hints with the same text would share one entry.
			out.put(e.getMessage(RuntimeEnvironment.getApplication()), target == null ? "" : ((Class<?>) target).getSimpleName());
		}
		return out;
	}

	/**
	 * The arguments alternate a string resource id and a target class; a null class would fail the
	 * cast, so an entry with no target has to be put by hand.
	 */
	static Map<String, String> expected(Object... messagesAndTargets) {
		Map<String, String> out = new LinkedHashMap<>();
		for (int i = 0; i < messagesAndTargets.length; i += 2) {
			out.put(RuntimeEnvironment.getApplication().getString((Integer) messagesAndTargets[i]), ((Class<?>) messagesAndTargets[i + 1]).getSimpleName());
		}
		return out;
	}

	/**
	 * ALWAYS and LATER appear in every state this file checks before the birth.
	 */
	static final Object[] ALWAYS = { R.string.information_bar_03, AllDoubtsFragment.class, R.string.information_bar_04, AdviceFragment.class };
	static final Object[] LATER = { R.string.information_bar_06, CalendarFragment.class, R.string.information_bar_07, GraphBalanceFragment.class,
			R.string.information_bar_08, GraphPreassureFragment.class, R.string.information_bar_09, GraphPreassureFragment.class,
			R.string.information_bar_10, CalendarNewNoteActivity.class };

	static Object[] join(Object[]... parts) {
		List<Object> all = new ArrayList<>();
		for (Object[] p : parts) {
			for (Object o : p) {
				all.add(o);
			}
		}
		return all.toArray();
	}

	@Test
	public void theHintsFollowTheWeekTheSexAndTheHelpContacts() {
		Object[] contacts = { R.string.information_bar_05, AskForHelpActivity.class };
		// A non-null value is set first, so the assertNull below shows that building the hints
		// cleared it.
		CalendarNewNoteActivity._timestamp = 1L;
		// At 100 days with no sex known there are no sex or names hints yet, and the help-contacts
		// hint shows because no contact is saved.
		since(100, 0);
		assertEquals(expected(join(ALWAYS, contacts, LATER)), hints());
		// the new-note hint opens today's note
		assertNull(CalendarNewNoteActivity._timestamp);

		// after 16 weeks with no sex known: the sex and the names first
		since(113, 0);
		// 113 days is 16 weeks and one day, which is past the 16 weeks at which these hints begin.
		Object[] sex = { R.string.information_bar_01, SettingsFragment.class, R.string.information_bar_02, NamesAllFragment.class };
		assertEquals(expected(join(sex, ALWAYS, contacts, LATER)), hints());

		// help contacts set: no hint for them
		HelpContact contact = new HelpContact();
		contact.setDiplayName("Marco");
		contact.setPhoneNumber("3331234567");
		contact.save();
		// One day past the expected date, two more hints appear: information_bar_11 leads to the
		// names, and information_bar_12, with no target, is added by hand.
		since(281, 0);
		Map<String, String> late = expected(join(sex, ALWAYS, LATER, new Object[] { R.string.information_bar_11, NamesAllFragment.class }));
		late.put(RuntimeEnvironment.getApplication().getString(R.string.information_bar_12), "");
		assertEquals(late, hints());

		// the sex known: none of those
		since(281, 2);
		assertEquals(expected(join(ALWAYS, LATER)), hints());
	}

	@Test
	public void afterTheBirthOnlyTheCongratulationsAndOnceEndedNoHint() {
		Pregnancy p = since(100, 0);
		// A birth date one day before now replaces every hint with the congratulations, which has
		// no target; getElement returns that same message.
		p.birthDate = p.dumRet + 99 * DAY;
		InformationBarElementDao.reset();
		Map<String, String> congratulations = new LinkedHashMap<>();
		congratulations.put(RuntimeEnvironment.getApplication().getString(R.string.information_bar_13), "");
		assertEquals(congratulations, hints());
		assertEquals(congratulations.keySet().iterator().next(), InformationBarElementDao.getElement().getMessage(RuntimeEnvironment.getApplication()));

		// Setting an end date, with no reset, is already enough for getElement to return null.
		p.setEndDate(p.dumRet + 99 * DAY);
		assertNull(InformationBarElementDao.getElement());
	}
}
