/*
 * Builds, caches and hands out the prompts shown in an information bar, each tied to a string
 * resource and often to a fragment or activity to open. getBarElements fills a static list once,
 * reading the current pregnancy, the elapsed time in seconds and the saved help contacts. Those
 * conditions are not checked again until resetDao or reset drops the cache. getElement draws one
 * cached prompt at random, or returns none once the pregnancy has an end date.
 */
package com.belvivex.android.gravidanza.model.db.dao;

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
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InformationBarElementDao {
    /**
     * Lazily built cache shared by all callers; null or empty means the next getBarElements call
     * rebuilds it.
     */
    private static List<InformationBarElement> barElements;

    /**
     * Empties the cached list in place and drops it without rebuilding, so a list a caller
     * obtained earlier also becomes empty; any exception is swallowed.
     */
    public static void resetDao() {
        try {
            if (barElements != null) {
                barElements.clear();
                barElements = null;
            }
        } catch (Exception e) {
        }
    }

    public static List<InformationBarElement> getBarElements() {
        // An empty list is rebuilt as well; each build adds at least one element, so this only
        // happens if a caller emptied the returned list.
        if (barElements == null || barElements.size() < 1) {
            barElements = new ArrayList<>();

            // Once a birth date above 1 is recorded, the list holds only the information_bar_13
            // prompt and every later check is skipped.
            if(PregnancyWheel.getCurrentPregnancy().getBirthDate() != null && PregnancyWheel.getCurrentPregnancy().getBirthDate() > 1l) {
                InformationBarElement infoBarElement13 = new InformationBarElement(R.string.information_bar_13,0l, Long.MAX_VALUE);
                barElements.add(infoBarElement13);

                return barElements;
            }
            // 9676800 seconds is 16 weeks (16 × 7 × 86400); the prompt appears only after that
            // point while the children's sex is still unknown.
            if (PregnancyWheel.getElapsedSeconds() > 9676800 && missingChildrenSex()) { // 16 weeks
                InformationBarElement infoBarElement01 = new InformationBarElement(R.string.information_bar_01, new Long(9676800), Long.MAX_VALUE);
                infoBarElement01.setFragment(new SettingsFragment());
                barElements.add(infoBarElement01);
            }

            if (PregnancyWheel.getElapsedSeconds() > 9676800 && missingChildrenSex()) { // 16 weeks
                // 4838400 seconds is 8 weeks (8 × 604800).
                InformationBarElement infoBarElement02 = new InformationBarElement(R.string.information_bar_02, new Long(4838400), Long.MAX_VALUE);
                infoBarElement02.setFragment(new NamesAllFragment());
                barElements.add(infoBarElement02);
            }

            InformationBarElement infoBarElement03 = new InformationBarElement(R.string.information_bar_03, 0l, Long.MAX_VALUE);
            // Fragments are created once per build, and the same instance is returned every time
            // this cached element is picked.
            infoBarElement03.setFragment(new AllDoubtsFragment());
            barElements.add(infoBarElement03);

            InformationBarElement infoBarElement04 = new InformationBarElement(R.string.information_bar_04, 0l, Long.MAX_VALUE);
            infoBarElement04.setFragment(new AdviceFragment());
            barElements.add(infoBarElement04);

            // Added only when no help contact that is not marked deleted exists.
            if (missingHelpContacts()) {
                InformationBarElement infoBarElement05 = new InformationBarElement(R.string.information_bar_05, 0l, Long.MAX_VALUE);
                infoBarElement05.setActivity(AskForHelpActivity.class);
                barElements.add(infoBarElement05);
            }

            InformationBarElement infoBarElement06 = new InformationBarElement(R.string.information_bar_06, 0l, Long.MAX_VALUE);
            infoBarElement06.setFragment(new CalendarFragment());
            barElements.add(infoBarElement06);

            InformationBarElement infoBarElement07 = new InformationBarElement(R.string.information_bar_07, 0l, Long.MAX_VALUE);
            infoBarElement07.setFragment(new GraphBalanceFragment());
            barElements.add(infoBarElement07);

            InformationBarElement infoBarElement08 = new InformationBarElement(R.string.information_bar_08, 0l, Long.MAX_VALUE);
            infoBarElement08.setFragment(new GraphPreassureFragment());
            barElements.add(infoBarElement08);

            InformationBarElement infoBarElement09 = new InformationBarElement(R.string.information_bar_09, 0l, Long.MAX_VALUE);
            infoBarElement09.setFragment(new GraphPreassureFragment());
            barElements.add(infoBarElement09);

            InformationBarElement infoBarElement10 = new InformationBarElement(R.string.information_bar_10, 0l, Long.MAX_VALUE);
            // The static timestamp on CalendarNewNoteActivity is cleared here, at build time, not
            // when the prompt is shown or opened.
            CalendarNewNoteActivity._timestamp = null;
            infoBarElement10.setActivity(CalendarNewNoteActivity.class);
            barElements.add(infoBarElement10);

            // 24192000 seconds is 40 weeks (40 × 604800).
            if (PregnancyWheel.getElapsedSeconds() > 24192000 && missingChildrenSex()) { // 40 weeks
                InformationBarElement infoBarElement11 = new InformationBarElement(R.string.information_bar_11, 0l, Long.MAX_VALUE);
                infoBarElement11.setFragment(new NamesAllFragment());
                barElements.add(infoBarElement11);
            }

            if (PregnancyWheel.getElapsedSeconds() > 24192000 && missingChildrenSex()) { // 40 weeks
                InformationBarElement infoBarElement12 = new InformationBarElement(R.string.information_bar_12, 0l, Long.MAX_VALUE);
                // This element gets neither a fragment nor an activity.
                barElements.add(infoBarElement12);
            }
        }

        return barElements;
    }

    /**
     * True when the pregnancy's cumulative sex equals PregnancyChildren.SEX_UNKNOW; getCumulateSex
     * must not return null, because the value is unboxed with intValue.
     */
    private static boolean missingChildrenSex() {
        return PregnancyWheel.getCurrentPregnancy().getCumulateSex().intValue() == PregnancyChildren.SEX_UNKNOW;
    }

    private static boolean missingHelpContacts() {
        // Keeps only rows whose deleted column is below 1, so contacts flagged as deleted are
        // ignored; a null or empty result means none remain.
        List<HelpContact> contacts = HelpContact.find(HelpContact.class, "deleted <?", "1");

        return contacts == null || contacts.size() < 1;
    }

    /**
     * Returns null when the current pregnancy has an end date above 1 or when the list is empty;
     * otherwise every cached element is equally likely to be chosen.
     */
    public static InformationBarElement getElement() {
        InformationBarElement element = null;

        if (PregnancyWheel.getCurrentPregnancy().getEndDate() > 1l)
            return element;

        List<InformationBarElement> elements = getBarElements();

        if (elements != null && elements.size() >= 1) {
            Random r = new Random();
            // nextInt(size) yields 0 to size − 1, for example 0 to 7 for eight elements.
            int casualNumber = r.nextInt(elements.size());

            if (casualNumber > elements.size() || casualNumber < 0)
                casualNumber = 0;

            element = elements.get(casualNumber);
        }

        return element;
    }

    /**
     * Unlike resetDao, this drops the reference without clearing it, so earlier callers keep their
     * old list; it then rebuilds at once from the current pregnancy state.
     */
    public static void reset() {
        barElements = null;

        getBarElements();
    }
}
