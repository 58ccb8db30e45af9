/*
 * Robolectric tests of the rules behind the content screens: articles, week advice, doubts, baby
 * names and the rate link. Each test starts the app through the support class with an account and
 * a pregnancy of a given number of days, opens a screen from MainActivity's drawer and acts on its
 * views. Several tests change the current pregnancy with PregnancyWheel.setCurrentPregnancy and
 * then open a new fragment through main.goTo, so that the new pregnancy's week is used. Dialogs
 * and activities the screens open are followed with answer, next and app.back, so that each test
 * ends back on the main screen.
 */
package com.belvivex.android.gravidanza.fragments;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.doubt.DetailsDoubtActivity;
import com.belvivex.android.gravidanza.activities.doubt.NewDoubtActivity;
import com.belvivex.android.gravidanza.activities.names.NameDetailActivity;
import com.belvivex.android.gravidanza.fragments.advice.AdviceFragment;
import com.belvivex.android.gravidanza.model.db.dao.ArticleDao;
import com.belvivex.android.gravidanza.model.db.dao.DoubtDao;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The rules and branches the content jobs rest on, each from the app's start on the bundled
 * content.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest extends ContentTestSupport {

	@Test
	public void articlesOpenAtTheFirstOrTheLastAndSearchMatchesCase() throws Exception {
		// 290 days is 41 weeks and 3 days, a started week 42.
		startApp("articoli@mail.example", 290); // week 42, past every article
		View diary = drawer(R.string.menu_diario).getView();
		ListView list = (ListView) diary.findViewById(R.id.listView);
		// The list opens scrolled to its end: index 8 is the last visible row, and the first
		// visible row is past the top.
		assertEquals(8, list.getLastVisiblePosition());
		assertTrue(list.getFirstVisiblePosition() > 0);

		EditText search = (EditText) diary.findViewById(R.id.search_value);
		// The capitalised word finds nothing while the lowercase one finds two articles, so the
		// search matches case.
		search.setText("Ecografia");
		idle();
		assertEquals(0, list.getCount());
		search.setText("ecografia");
		idle();
		assertEquals(Arrays.asList("12°", "20°"), ArticleDao.getLabelsFounded("ecografia"));
		// Without a search every article has its week label, single digits padded.
		assertEquals("4 °", ArticleDao.getLabelsFounded("").get(0));

		// In the first week the list opens at the first article.
		PregnancyWheel.setCurrentPregnancy(pregnantSince(3));
		// A new DiaryFragment is built so that the list is placed for the pregnancy that is now
		// current.
		main.goTo(new DiaryFragment(), false);
		idle();
		assertEquals(0, ((ListView) content().findViewById(R.id.listView)).getFirstVisiblePosition());
	}

	@Test
	public void adviceWeeksCountAStartedWeekAndStayBetween1And41() throws Exception {
		// Three days into the pregnancy is a started first week.
		startApp("settimane@mail.example", 3);
		View advice = drawer(R.string.menu_consigli).getView();
		assertEquals(week(1), text(advice, R.id.tx_week_name));
		assertEquals(View.INVISIBLE, advice.findViewById(R.id.iv_week_prev).getVisibility());
		// The previous arrow is invisible in week 1, and clicking it anyway keeps week 1.
		click(advice, R.id.iv_week_prev);
		assertEquals(week(1), text(advice, R.id.tx_week_name));
		// A swipe to the left of less than 60 px does nothing; a longer one shows the next week.
		swipe(advice.findViewById(R.id.scroll_view_children), 300, 250);
		assertEquals(week(1), text(advice, R.id.tx_week_name));
		swipe(advice.findViewById(R.id.scroll_view_children), 300, 200);
		assertEquals(week(2), text(advice, R.id.tx_week_name));

		// 8 weeks are week 8, a day more is week 9; a pregnancy past 41 weeks stays at 41.
		PregnancyWheel.setCurrentPregnancy(pregnantSince(56));
		assertEquals(8, new AdviceFragment().getCurrentPregnancyWeek());
		PregnancyWheel.setCurrentPregnancy(pregnantSince(57));
		assertEquals(9, new AdviceFragment().getCurrentPregnancyWeek());
		// 300 days is 42 weeks and 6 days, so the week shown is held at 41.
		PregnancyWheel.setCurrentPregnancy(pregnantSince(300));
		main.goTo(new AdviceFragment(), false);
		idle();
		assertEquals(week(41), text(content(), R.id.tx_week_name));
		assertEquals(View.INVISIBLE, content().findViewById(R.id.iv_week_next).getVisibility());
		// As with the first week, the hidden next arrow is clicked anyway and the week stays the
		// same.
		click(content(), R.id.iv_week_next);
		assertEquals(week(41), text(content(), R.id.tx_week_name));
	}

	@Test
	public void aDoubtWithoutQuestionIsNotSavedAndUpLeavesTheForm() throws Exception {
		startApp("vuoto@mail.example", 100);
		// The add item that newDoubt taps belongs to the my-doubts tab, which is opened first.
		click(drawer(R.string.menu_dubbi).getView(), R.id.doubt_tab_my);

		NewDoubtActivity form = newDoubt();
		((EditText) form.findViewById(R.id.v_doubt_response_insert)).setText("Una risposta senza domanda");
		menu(form, R.id.action_save);
		// The save confirmation is still shown and answered, and the form closes, yet no doubt is
		// stored.
		assertEquals(main.getString(R.string.message_confirm_save_doubt), answer(BUTTON_POSITIVE));
		assertTrue(form.isFinishing());
		assertTrue(DoubtDao.getMyDoubts().isEmpty());

		app.back();
		form = newDoubt();
		((EditText) form.findViewById(R.id.v_doubt_insert)).setText("Una domanda lasciata");
		// android.R.id.home is the up button; leaving this way clears currentDoubt and stores the
		// typed question nowhere.
		menu(form, android.R.id.home);
		assertTrue(form.isFinishing());
		assertNull(NewDoubtActivity.currentDoubt);
		assertTrue(DoubtDao.getMyDoubts().isEmpty());
	}

	@Test
	public void whomIWouldAskFallsBackToTheFirstResponder() throws Exception {
		startApp("chiedere@mail.example", 100);
		Doubt mine = new Doubt();
		mine.setCode("c1");
		mine.setRequest("Una domanda senza risposte");
		mine.setUserCode(UserDao.getCurrentUser().getCode());
		// With 9 responders, the detail row is expected to show entry 0 of doubt_responders_array.
		mine.setResponders(9);
		// Saved straight into the local database, so it is listed under my doubts without any
		// server call.
		mine.save();
		click(drawer(R.string.menu_dubbi).getView(), R.id.doubt_tab_my);
		((ListView) content().findViewById(R.id.lv_all_doubts)).performItemClick(null, 0, 0);

		DetailsDoubtActivity detail = next(DetailsDoubtActivity.class);
		ListView rows = (ListView) detail.findViewById(R.id.lv_doubts_response);
		assertEquals(1, rows.getCount());
		assertEquals(main.getResources().getStringArray(R.array.doubt_responders_array)[0], text(rows.getChildAt(0), R.id.tv_iwouldask));
	}

	@Test
	public void theSexSwitchIsSharedByTheTabsAndOriginsHaveTheirCounts() throws Exception {
		startApp("origini@mail.example", 100);
		View names = drawer(R.string.menu_nomi).getView();
		// The male choice made on this tab is expected to carry over to the origin tab opened
		// next.
		click(names, R.id.radio_sex_male);
		ListView list = (ListView) names.findViewById(R.id.lv_results);
		assertEquals("Alessandro", ((Name) list.getItemAtPosition(0)).getName());
		// A favourite marked in the list.
		click(list.getChildAt(0), R.id.ck_name_favorite);

		click(names, R.id.rl_tabbar_name_origin);
		list = (ListView) content().findViewById(R.id.lv_results);
		assertEquals("Tommaso", ((Name) list.getItemAtPosition(0)).getName());
		// Each origin group has a header on its first row, with the number of names in that group.
		assertEquals("ARAMAICA", text(list.getChildAt(0), R.id.group_name));
		assertEquals("1", text(list.getChildAt(0), R.id.group_count));
		assertEquals("EBRAICA", text(list.getChildAt(1), R.id.group_name));
		assertEquals("16", text(list.getChildAt(1), R.id.group_count));
		// The third row belongs to the same group as the second, so it shows no header.
		assertFalse(shown(list.getChildAt(2), R.id.group_layout));

		click(content(), R.id.rl_tabbar_name_favorites);
		list = (ListView) content().findViewById(R.id.lv_results);
		// Only the name marked as favourite earlier is listed, with no group header.
		assertEquals(1, list.getCount());
		assertEquals("Alessandro", ((Name) list.getItemAtPosition(0)).getName());
		assertFalse(shown(list.getChildAt(0), R.id.group_layout));
	}

	@Test
	public void theChoiceOfATypedNameIsOfferedOnlyWhileSearching() throws Exception {
		startApp("cerca@mail.example", 100);
		View names = drawer(R.string.menu_nomi).getView();
		click(names, R.id.button_search_name);
		((EditText) names.findViewById(R.id.search_value)).setText("Zelda");
		idle();
		// A typed name with no match shows the view for choosing a name that is not in the list.
		assertTrue(shown(names, R.id.view_name_not_found));

		click(names, R.id.ib_close_search);
		click(names, R.id.radio_sex_male);
		assertEquals(0, ((ListView) names.findViewById(R.id.lv_results)).getCount());
		// Once the search is closed, that view stays hidden even though the list is empty.
		assertFalse(shown(names, R.id.view_name_not_found));
	}

	/** Finds the name among the given sex, opens its detail and chooses it for a child. */
	private String choose(View names, int sex, String name) throws Exception {
		// Picks the sex, types the name and opens the first match, whose detail activity has the
		// choose button.
		click(names, sex);
		((EditText) names.findViewById(R.id.search_value)).setText(name);
		idle();
		click(((ListView) names.findViewById(R.id.lv_results)).getChildAt(0), R.id.row_container);
		NameDetailActivity detail = next(NameDetailActivity.class);
		click(detail.getWindow().getDecorView(), R.id.bt_chosen_name);
		// The returned message is the chosen-name dialog's text, which differs by sex.
		String message = answer(BUTTON_POSITIVE);
		detail.finish();
		// The detail is finished by hand and the driver goes back, so the next call starts from
		// the names screen.
		app.back();
		return message;
	}

	@Test
	public void chosenNamesFillTheUnnamedChildrenInTurn() throws Exception {
		signedIn("gemelli@mail.example", null);
		// The pregnancy has two children and is saved before launch, so the app starts with two
		// unnamed children.
		Pregnancy twins = pregnantSince(100);
		twins.setChildNum(2);
		twins.save();
		launch();
		View names = drawer(R.string.menu_nomi).getView();
		click(names, R.id.button_search_name);

		assertEquals(main.getString(R.string.name_chosen_dialog_message_m), choose(names, R.id.radio_sex_male, "Luca"));
		assertEquals(main.getString(R.string.name_chosen_dialog_message_f), choose(names, R.id.radio_sex_female, "Sara"));
		// Each choice fills the next unnamed child, and the cumulative names are joined with a
		// comma and a space.
		assertEquals("Luca, Sara", PregnancyWheel.getCumulateNames());
		// Both children have a name: a third choice changes nothing.
		choose(names, R.id.radio_sex_male, "Marco");
		assertEquals("Luca, Sara", PregnancyWheel.getCumulateNames());
	}

	@Test
	public void rateFallsBackToTheWebStoreWithoutAMarketApp() throws Exception {
		startApp("valuta@mail.example", 100);
		String web = "http://play.google.com/store/apps/details?id=com.belvivex.android.gravidanza";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// With activity checking on, Robolectric's startActivity throws for intents that nothing
		// resolves, so the market intent fails.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		click(drawer(R.string.menu_belvivex).getView(), R.id.belvivex_valuta);
		// The last started intent carries the web store URL, the one the screen opened after the
		// market intent failed.
		assertEquals(web, startedIntent().getDataString());
	}
}
