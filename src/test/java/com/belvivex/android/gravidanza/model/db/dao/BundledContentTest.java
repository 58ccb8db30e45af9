/*
 * Checks the content bundled with the app as SplashActivity installs it on the first run, and what
 * the DAOs return from it: names, advice, articles, doubts, hospitals and day texts. Each test
 * runs firstRun and then queries the DAOs. The Europe/Rome rule fixes how ts turns local dates
 * into epoch seconds. resetStaticState resets the DAOs and PregnancyWheel after every test, so no
 * user or pregnancy carries into the next test. Other tests show that a repeated install adds
 * nothing and that a new user's login wipes the tables and installs again.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvivex.android.gravidanza.DefaultTimeZone;
import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.activities.SplashActivity;
import com.belvivex.android.gravidanza.model.db.vo.Advice;
import com.belvivex.android.gravidanza.model.db.vo.Article;
import com.belvivex.android.gravidanza.model.db.vo.City;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The bundled content of src/main/assets, installed by SplashActivity on the first run, and the
 * DAOs answering from it.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledContentTest {

    @Rule
    public final DefaultTimeZone zone = new DefaultTimeZone("Europe/Rome");

    @After
    public void resetStaticState() {
        UserDao.resetDao();
        ArticleDao.resetDao();
        AdviceDao.resetDao();
        DoubtDao.resetDao();
        PregnancyDao.resetDao();
        PregnancyWheel.reset();
    }

    /**
     * The app's first start: SplashActivity.onCreate installs the content on the first run.
     */
    private static void firstRun() {
        // Building the activity and calling create is enough for the install, as the flag checks
        // after it show.
        Robolectric.buildActivity(SplashActivity.class).create();
    }

    /**
     * Reduces names to strings so that a whole ordered list compares as one toString.
     */
    private static List<String> names(List<Name> list) {
        List<String> out = new ArrayList<>();
        for (Name n : list) {
            out.add(n.getName());
        }
        return out;
    }

    private static long ts(int year, int month, int day, int hour) {
        // month - 1 because GregorianCalendar counts months from 0, so 3 goes in as 2; dividing by
        // 1000 gives epoch seconds in the default zone.
        return new GregorianCalendar(year, month - 1, day, hour, 0).getTimeInMillis() / 1000L;
    }

    /**
     * code also builds the e-mail; a null birthday leaves the mother's age unknown.
     */
    private static void logIn(String code, Long birthday) {
        User user = new User();
        user.setCode(code);
        user.setEmail(code + "@example.com");
        user.setRememberMe(true);
        user.setBirthday(birthday);
        UserDao.login(user);
    }

    @Test
    public void firstRunInstallsTheContentTheDaosServe() {
        assertFalse(InternalSettingsDao.getInstalledData());
        firstRun();
        assertTrue(InternalSettingsDao.getInstalledData());

        // Names by initial, by origin and as favourites (sex 1 male, 2 female).
        List<Name> girlsWithG = NameDao.getAll(2, "G", "name", false);
        assertEquals("[Giorgia, Giulia]", names(girlsWithG).toString());
        // An empty initial means no letter filter; ordering by origin puts aramaica first and
        // latina last.
        List<Name> boysByOrigin = NameDao.getOrigin(1, "", "origin ASC", false);
        assertEquals("aramaica", boysByOrigin.get(0).getOrigin());
        assertEquals("Tommaso", boysByOrigin.get(0).getName());
        assertEquals("latina", boysByOrigin.get(boysByOrigin.size() - 1).getOrigin());
        // After one name is saved as a favourite, getAll with favourites only returns just that
        // name.
        Name giulia = girlsWithG.get(1);
        giulia.setFavorite(1);
        giulia.save();
        assertEquals("[Giulia]", names(NameDao.getAll(2, "", "name", true)).toString());

        // Advice for week 8, by section.
        List<List<Advice>> week8 = AdviceDao.getAdvices(8);
        // getAdvices groups a week's advice into five sections; for week 8 the third section holds
        // two items.
        assertEquals(5, week8.size());
        assertEquals(2, week8.get(2).size());
        assertTrue(week8.get(3).get(0).getText().contains("primo trimestre"));

        // Articles for a mother of unknown age (taken as 25), by week.
        List<Article> articles = ArticleDao.getAll();
        // Nine articles ordered by week, the first for week 4; getAllLabels writes each week with
        // a degree sign.
        assertEquals(9, articles.size());
        assertEquals(Integer.valueOf(4), articles.get(0).getSettimana());
        assertEquals("12°", ArticleDao.getAllLabels().get(2));

        // Doubts of others, with their answers, for a logged-in user.
        logIn("u100", null);
        List<Doubt> doubts = DoubtDao.getOtherDoubts();
        assertEquals(6, doubts.size());
        Doubt hospitalTime = null;
        // The doubt is found by its code, not by position in the list.
        for (Doubt d : doubts) {
            if ("4".equals(d.getCode()))
                hospitalTime = d;
        }
        assertEquals(1, hospitalTime.getDoubtResponses().size());
        assertTrue(hospitalTime.getResponses().get(0).contains("recarsi in ospedale"));
        assertTrue(DoubtDao.getMyDoubts().isEmpty());

        // Hospitals near a point, nearest first, and in a city found by name.
        City milano = City.getCityFromName("milano");
        // getByLatLng returns ten hospitals, nearest first, numbered from listPosition 0.
        List<Hospital> nearMilano = HospitalDao.getByLatLng(milano.getLat(), milano.getLon());
        assertEquals(10, nearMilano.size());
        assertEquals("Clinica Mangiagalli - Policlinico di Milano", nearMilano.get(0).getCompanyName());
        assertEquals(Integer.valueOf(0), nearMilano.get(0).getListPosition());
        assertEquals("Ospedale Vittore Buzzi", nearMilano.get(1).getCompanyName());
        City roma = City.getCityFromName(" Roma ");
        // Restricting to the city by name leaves three hospitals, and the third has rating 4.4.
        List<Hospital> inRoma = HospitalDao.getByLatLngCity(roma.getLat(), roma.getLon(), "Roma");
        assertEquals(3, inRoma.size());
        assertEquals("Policlinico Umberto I", inRoma.get(0).getCompanyName());
        assertEquals(4.4, inRoma.get(2).getRating(), 0.0);

        // The day text of a date: 15 March 2015 is day 14 of a pregnancy from 1 March 2015.
        Pregnancy p = new Pregnancy();
        p.setLastMenstruationDate(ts(2015, 3, 1, 0));
        PregnancyHelper.calculateExpectedBirthDate(p);
        assertTrue(NotegiornataDao.getByTimestamp(p, ts(2015, 3, 15, 10)).contains("ovulazione"));
    }

    @Test
    public void installRunsOnceAndTheUserChangeWipeInstallsAgain() {
        firstRun();
        // live binds the 1 in deleted < 1, so only rows not marked deleted are counted.
        String[] live = new String[]{"1"};
        assertEquals(49, Name.count(Name.class, "deleted < ?", live));
        assertEquals(31, Advice.count(Advice.class, "deleted < ?", live));
        // Without the installed flag (an install threw) the next start runs every install again,
        // which adds nothing where the content is in place.
        InternalSettingsDao.setSetting(InternalSettingsDao.SETTINGS_INSTALL_DATA, "");
        firstRun();
        assertTrue(InternalSettingsDao.getInstalledData());
        assertEquals(49, Name.count(Name.class, "deleted < ?", live));
        assertEquals(31, Advice.count(Advice.class, "deleted < ?", live));
        assertEquals(13, Hospital.count(Hospital.class, "deleted < ?", live));

        // A new user logging in wipes the tables and installs the content again.
        Name first = NameDao.getAll(1, "", "name", false).get(0);
        first.setFavorite(1);
        first.save();
        User newUser = new User();
        newUser.setCode("u200");
        // The call returns true for this new user code; the counts and the flag after it show the
        // content is back in place.
        assertTrue(((GravidanzaApplication) RuntimeEnvironment.getApplication()).chekOldNewUserAndGetNeedFirstSync(newUser));
        assertEquals(49, Name.count(Name.class, "deleted < ?", live));
        assertTrue(NameDao.getAll(1, "", "name", true).isEmpty());
        assertTrue(InternalSettingsDao.getInstalledData());
    }

    @Test
    public void articlesFollowTheMothersAge() {
        firstRun();
        // A birthday decades back makes the mother older than 35, which adds one article, ten in
        // all, with the late-pregnancy article fourth.
        logIn("u100", ts(1970, 6, 15, 0));
        List<Article> articles = ArticleDao.getAll();
        assertEquals(10, articles.size());
        assertEquals("Gravidanza dopo i 35 anni", articles.get(3).getTitolo());
    }

    @Test
    public void dayTextsStopAtTheLastDay() {
        firstRun();
        Pregnancy p = new Pregnancy();
        p.setLastMenstruationDate(ts(2015, 3, 1, 0));
        PregnancyHelper.calculateExpectedBirthDate(p);
        // 1 March 2016 is past day 293, whose text stays; day 2 has no text.
        String last = NotegiornataDao.getByDayNum(p, 293);
        assertTrue(last.contains("superato il termine"));
        assertEquals(last, NotegiornataDao.getByTimestamp(p, ts(2016, 3, 1, 12)));
        assertEquals("", NotegiornataDao.getByTimestamp(p, ts(2015, 3, 3, 12)));
    }
}
