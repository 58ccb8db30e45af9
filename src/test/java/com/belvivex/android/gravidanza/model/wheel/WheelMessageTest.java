/*
 * Checks WheelMessage.getHomeMessage, which returns two strings for a message type, built from the
 * pregnancy and children set on PregnancyWheel's static state. since builds each pregnancy in
 * whole UTC days back from today and installs it with its children, and named sets the first
 * child's name. restore resets the wheel after every test, so no pregnancy carries into the next.
 * The DefaultTimeZone rule runs the code under UTC, matching the epoch seconds built here.
 */
package com.belvivex.android.gravidanza.model.wheel;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.belvivex.android.gravidanza.DefaultTimeZone;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The two lines under the Home wheel (WheelMessage.HOW_LONG, WHATISMISSING and
 * EXPECTEDBIRTHDATE) for the pregnancy the wheel holds: its names and children, the countdown's
 * bounds, past 42 weeks, after the birth, and when there is nothing to say. Days in UTC.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelMessageTest {

	/**
	 * Seconds in a day, since the pregnancy dates are epoch seconds.
	 */
	static final long DAY = 24 * 3600;
	final Context context = RuntimeEnvironment.getApplication();
	final LocalDate today = LocalDate.now(ZoneOffset.UTC);

	@Rule
	public final DefaultTimeZone zone = new DefaultTimeZone("UTC");

	@After
	public void restore() {
		PregnancyWheel.reset();
	}

	/** The wheel's pregnancy: the last period so many days ago, due 280 days after it. */
	Pregnancy since(int days, int... sexes) {
		Pregnancy p = new Pregnancy(1);
		// Last period at the UTC midnight that many days ago, due 280 days later, so the countdown
		// is 280 minus days, e.g. 180 at day 100.
		p.dumRet = today.minusDays(days).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
		p.expectedDate = p.dumRet + 280 * DAY;
		p.setChildNum(sexes.length);
		List<PregnancyChildren> children = new ArrayList<>();
		for (int sex : sexes) {
			PregnancyChildren c = new PregnancyChildren();
			c.setSex(sex);
			children.add(c);
		}
		// Only the first sex becomes the cumulate sex, so each call needs at least one sex.
		p.setCumulateSex(sexes[0]);
		PregnancyWheel.setCurrentPregnancy(p);
		PregnancyWheel.setChildren(children);
		return p;
	}

	void named(String name) {
		PregnancyWheel.getChildren().get(0).setName(name);
	}

	String[] message(int type) {
		return WheelMessage.getHomeMessage(context, type);
	}

	static String longDate(long seconds) {
		// Italian long date, weekday first, with its first letter upper-cased: the form the
		// birth-date line's second string takes.
		String s = LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.ITALIAN));
		return s.substring(0, 1).toUpperCase(Locale.ITALIAN) + s.substring(1);
	}

	@Test
	public void duringThePregnancyTheTextsNameTheChildrenAndCountDownToZero() {
		since(100, PregnancyChildren.SEX_FEMALE);
		named("Giulia");
		// Day 100 is 14 weeks (98 days) and 2 days.
		assertArrayEquals(new String[] { "Giulia è con te da", "14 settimane e 2 giorni" }, message(WheelMessage.HOW_LONG));
		assertArrayEquals(new String[] { "Per conoscere Giulia mancano ancora", "180 giorni" }, message(WheelMessage.WHATISMISSING));

		since(279, PregnancyChildren.SEX_MALE, PregnancyChildren.SEX_MALE);
		// Day 279 leaves 1 day, in the singular; two children switch the first string to the
		// plural.
		assertArrayEquals(new String[] { "Ai tuoi bambini mancano ancora", "1 giorno" }, message(WheelMessage.WHATISMISSING));

		// past the due date the countdown stays at zero until week 42 is over
		Pregnancy late = since(290, PregnancyChildren.SEX_UNKNOW);
		assertArrayEquals(new String[] { "Mancano ancora", "0 giorni" }, message(WheelMessage.WHATISMISSING));
		assertArrayEquals(new String[] { "Data presunta del parto", longDate(late.expectedDate) }, message(WheelMessage.EXPECTEDBIRTHDATE));

		// from 42 weeks and a day all three say the same
		since(295, PregnancyChildren.SEX_FEMALE);
		String[] female = { "", context.getString(R.string.message_over42_female) };
		assertArrayEquals(female, message(WheelMessage.HOW_LONG));
		assertArrayEquals(female, message(WheelMessage.WHATISMISSING));
		assertArrayEquals(female, message(WheelMessage.EXPECTEDBIRTHDATE));
		since(295, PregnancyChildren.SEX_MALE, PregnancyChildren.SEX_MALE);
		assertArrayEquals(new String[] { "", context.getString(R.string.message_over42_maleplural) }, message(WheelMessage.HOW_LONG));
	}

	@Test
	public void afterTheBirthTheTextsTellHowEarlyOrLateAndWhen() {
		// one child, born at 10:30 five days before the due date
		Pregnancy p = since(285, PregnancyChildren.SEX_MALE);
		// Birth on day 275 at 10:30, which is 39 weeks (273 days) and 2 days.
		p.birthDate = p.expectedDate - 5 * DAY + 10 * 3600 + 30 * 60;
		assertArrayEquals(new String[] { "La gravidanza è durata", "39 settimane e 2 giorni" }, message(WheelMessage.HOW_LONG));
		// The birth is 4 days and 13.5 hours early, and only the whole 4 days are counted.
		assertArrayEquals(new String[] { "Il tuo bambino è nato in anticipo di", "4 giorni" }, message(WheelMessage.WHATISMISSING));
		assertArrayEquals(new String[] { "Il tuo bambino è nato alle 10:30 del", longDate(p.birthDate) }, message(WheelMessage.EXPECTEDBIRTHDATE));

		// Giulia, early too
		named("Giulia");
		p.setCumulateSex(PregnancyChildren.SEX_FEMALE);
		assertArrayEquals(new String[] { "Giulia è nata in anticipo di", "4 giorni" }, message(WheelMessage.WHATISMISSING));
		assertArrayEquals(new String[] { "Giulia è nata alle 10:30 del", longDate(p.birthDate) }, message(WheelMessage.EXPECTEDBIRTHDATE));

		// twins born three days late
		Pregnancy twins = since(290, PregnancyChildren.SEX_MALE, PregnancyChildren.SEX_FEMALE);
		twins.birthDate = twins.expectedDate + 3 * DAY;
		assertArrayEquals(new String[] { "I tuoi bambini sono nati in ritardo di", "3 giorni" }, message(WheelMessage.WHATISMISSING));
		// The period's UTC midnight plus whole days makes the birth time read 00:00.
		assertArrayEquals(new String[] { "I tuoi bambini sono nati alle 00:00 del", longDate(twins.birthDate) }, message(WheelMessage.EXPECTEDBIRTHDATE));

		// Marco, three days late
		Pregnancy late = since(290, PregnancyChildren.SEX_MALE);
		late.birthDate = late.expectedDate + 3 * DAY;
		named("Marco");
		assertArrayEquals(new String[] { "Marco è nato in ritardo di", "3 giorni" }, message(WheelMessage.WHATISMISSING));
	}

	@Test
	public void nothingIsSaidWithoutDatesOnceInterruptedOrForABirthOnTheDueDay() {
		String[] blank = { "", "" };
		// A pregnancy with no dates set gives two empty strings.
		PregnancyWheel.setCurrentPregnancy(new Pregnancy(1));
		assertArrayEquals(blank, message(WheelMessage.HOW_LONG));

		Pregnancy interrupted = since(100, PregnancyChildren.SEX_FEMALE);
		// An end date 90 days in, well before the due date, blanks all three types.
		interrupted.setEndDate(interrupted.dumRet + 90 * DAY);
		assertArrayEquals(blank, message(WheelMessage.HOW_LONG));
		assertArrayEquals(blank, message(WheelMessage.WHATISMISSING));
		assertArrayEquals(blank, message(WheelMessage.EXPECTEDBIRTHDATE));

		Pregnancy onTime = since(282, PregnancyChildren.SEX_FEMALE);
		// Born exactly on the due date is neither early nor late, so WHATISMISSING is blank.
		onTime.birthDate = onTime.expectedDate;
		assertArrayEquals(blank, message(WheelMessage.WHATISMISSING));
	}
}
