/*
 * Fills in a pregnancy's related dates from whichever date is known, then saves the result.
 * calculateExpectedBirthDate picks the classic or redating calculation from the pregnancy's chosen
 * method, and each calculation writes into the same Pregnancy object it receives. The classic path
 * anchors on the cycle-corrected menstruation date (DumRet): the expected date is 280 days after
 * it and the pregnancy start 14 days after. The redating path anchors on a scan date and the
 * gestational age measured at that scan.
 */
package com.belvivex.android.gravidanza.model.utils;

import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PregnancyHelper {

    // ritorna il numero di secondi corrispondenti a una gravidanza
    public static long getPregnancySeconds() {
        // 36 weeks of 7 days of 86400 seconds gives 21,772,800 seconds.
        return getWeekSeconds() * 36L;
    }

    // ritorna il numero di secondi corrispondenti a una settimana
    public static long getWeekSeconds() {
        return getDaySeconds() * 7L;
    }

    // ritorna il numero di secondi corrispondenti a un giorno
    public static long getDaySeconds() {
        return 60L * 60L * 24L;
    }

    /**
     * Both calculations return the object they were given, so with a non-null pregnancy the save
     * below runs.
     */
    public static Pregnancy calculateExpectedBirthDate(Pregnancy pregnancy) {
        Pregnancy ret;
        if (pregnancy.getBirthDateCalculationMethod() == PregnancyWheel.CLASSIC_METHOD) {
            ret = _calculateExpectedDateByClassicMethod(pregnancy);
        } else {
            ret = _calculateExpectedDateByRedatingMethod(pregnancy);
        }
        if (ret != null) {
            ret.save();
        }
        return ret;
    }

    /**
     * Moves the start of the menstruation day by cycle length minus 28 days, so a 32-day cycle
     * shifts it 4 days later and a 25-day cycle 3 days earlier.
     */
    public static Long _calculateDumRet(Integer dc, Long dum) {
        Long dumDay = DateHelper.getStartingDay(dum);
        Calendar c = new GregorianCalendar();
        c.setTime(DateHelper.timestamp2Date(dumDay));
        c.add(Calendar.DAY_OF_YEAR, (dc - 28));
        return DateHelper.date2TimeStamp(c.getTime());
    }

    /**
     * Inverse of _calculateDumRet: shifts by 28 minus cycle length, so a 32-day cycle moves the
     * corrected date 4 days back.
     */
    public static Long _calculateDum(Integer dc, Long dumRet) {
        Long dumRetDay = DateHelper.getStartingDay(dumRet);
        Calendar c = new GregorianCalendar();
        c.setTime(DateHelper.timestamp2Date(dumRetDay));
        c.add(Calendar.DAY_OF_YEAR, (28 - dc));
        return DateHelper.date2TimeStamp(c.getTime());
    }

    public static Pregnancy _calculateExpectedDateByClassicMethod(Pregnancy p) {
        Calendar cal = new GregorianCalendar();
        // A missing or non-positive cycle length is treated as the standard 28 days before any
        // shift is applied.
        if (p.getCycleDuration() < 1) p.setCycleDuration(28);
        // se c'e' una dum
        if (p.getLastMenstruationDate() > 0L) {
            p.setDumRet(_calculateDumRet(p.getCycleDuration(), p.getLastMenstruationDate()));
            cal.setTime(DateHelper.timestamp2Date(p.getDumRet()));
            cal.add(Calendar.DAY_OF_YEAR, 280);
            p.setExpectedDate(DateHelper.date2TimeStamp(cal.getTime()));
            cal.setTime(DateHelper.timestamp2Date(p.getDumRet()));
            cal.add(Calendar.DAY_OF_YEAR, 14);
            p.setStartPregnancyDate(DateHelper.date2TimeStamp(cal.getTime()));
        } else {
            // se manca la dum ma abbiamo la data di inizio gravidanza
            if (p.getStartPregnancyDate() > 0L) {
                // Only in this branch is the corrected date taken as start minus 14 days, so a
                // start date is not day-normalized first.
                cal.setTime(DateHelper.timestamp2Date(p.getStartPregnancyDate()));
                cal.add(Calendar.DAY_OF_YEAR, -14);
                p.setDumRet(DateHelper.date2TimeStamp(cal.getTime()));
                cal.setTime(DateHelper.timestamp2Date(p.getDumRet()));
                cal.add(Calendar.DAY_OF_YEAR, 280);
                p.setExpectedDate(DateHelper.date2TimeStamp(cal.getTime()));
                p.setLastMenstruationDate(_calculateDum(p.getCycleDuration(), p.getDumRet()));
            } else {
                // abbiamo solo la data presunta
                if (p.getExpectedDate() > 0L) {
                    cal.setTime(DateHelper.timestamp2Date(p.getExpectedDate()));
                    cal.add(Calendar.DAY_OF_YEAR, -280);
                    p.setDumRet(DateHelper.date2TimeStamp(cal.getTime()));
                    cal.setTime(DateHelper.timestamp2Date(p.getDumRet()));
                    cal.add(Calendar.DAY_OF_YEAR, 14);
                    p.setStartPregnancyDate(DateHelper.date2TimeStamp(cal.getTime()));
                    p.setLastMenstruationDate(_calculateDum(p.getCycleDuration(), p.getDumRet()));
                }
            }
        }
        return p;
    }

    public static Pregnancy _calculateExpectedDateByRedatingMethod(Pregnancy p) {
        Calendar c = new GregorianCalendar();
        Integer ggu = 0;

        // Needs both a scan date and a non-zero age at that scan. For example, 10 weeks 3 days
        // gives ggu 73, so start is scan minus 59 days, expected date is scan plus 207 days and
        // DumRet is scan minus 73 days; the menstruation date and cycle length are left unchanged.
        if (p.getLastEcographyDate() > 0L && (p.getLastEcographyEpocDays() + p.getLastEcographyEpocWeeks() > 0)) {
            p.setLastEcographyDate(DateHelper.getStartingDay(p.getLastEcographyDate()));
            ggu = ((p.getLastEcographyEpocWeeks() * 7) + p.getLastEcographyEpocDays() );
            c.setTime(DateHelper.timestamp2Date(p.getLastEcographyDate()));
            c.add(Calendar.DAY_OF_YEAR, 14 - ggu);
            // The start date here is the scan date minus the gestational age, plus 14 days. That is
            // the corrected menstruation date set below, plus 14.
            p.setStartPregnancyDate(DateHelper.date2TimeStamp(c.getTime()));
            
            Integer gru = 280 - ggu;
            c.setTime(DateHelper.timestamp2Date(p.getLastEcographyDate()));
            c.add(Calendar.DAY_OF_YEAR, gru);
            p.setExpectedDate(DateHelper.date2TimeStamp(c.getTime()));
            
            c.setTime(DateHelper.timestamp2Date(p.getLastEcographyDate()));
            c.add(Calendar.DAY_OF_YEAR, 0 - ggu);
            p.setDumRet(DateHelper.date2TimeStamp(c.getTime()));
        }
        return p;
    }

}
