/*
 * Drives the bundled-content screens from start to finish under Robolectric. Each test starts the
 * app for its own account and pregnancy day, then opens one screen through the drawer. It then
 * checks what the views, dialogs, stored rows and started intents show. The helpers (startApp,
 * drawer, click, text, shown, idle, next, answer, menu, content, app) and the main field are
 * inherited from ContentTestSupport. Tests depend on step order: an activity taken with next is
 * read only after the click that starts it. Each setText into a search field is followed by idle()
 * before the list is counted.
 */
package com.belvivex.android.gravidanza.fragments;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.doubt.DetailsDoubtActivity;
import com.belvivex.android.gravidanza.activities.doubt.NewDoubtActivity;
import com.belvivex.android.gravidanza.activities.names.NameDetailActivity;
import com.belvivex.android.gravidanza.fragments.names.NamesDetailFragment;
import com.belvivex.android.gravidanza.model.db.dao.DoubtDao;
import com.belvivex.android.gravidanza.model.db.vo.Article;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.dorlelix.android.library.widgets.ExtendedListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;

/**
 * The content jobs from the app's start on the bundled content: a signed-in user with a current
 * pregnancy starts the app and opens each screen from MainActivity's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest extends ContentTestSupport {

	/**
	 * Day 52 is 7 weeks and 3 days after the last period, which makes it the eighth week. The list
	 * is expected to open on that week's article at position 1 of the 9.
	 */
	@Test
	public void articlesOpenAtTheCurrentWeekAndSearch() throws Exception {
		startApp("diario@mail.example", 52); // week 8
		View diary = drawer(R.string.menu_diario).getView();
		ListView list = (ListView) diary.findViewById(R.id.listView);

		// The full bundled list holds 9 articles. The same count is checked again after the search
		// is closed, which shows the filter is fully undone.
		assertEquals(9, list.getCount());
		// The list opens at the article of the current week, with its week and whole text, and
		// the panel beside the scroll bar shows its position.
		assertEquals(1, list.getFirstVisiblePosition());
		View row = list.getChildAt(0);
		assertEquals("La prima visita", text(row, R.id.textViewTitle));
		assertEquals(week(8), text(row, R.id.textViewData));
		assertTrue(text(row, R.id.textViewDescr).startsWith("Alla prima visita si calcola"));
		// scrollBarPanel is a private field of ExtendedListView, so it is read by reflection. Its
		// text "1" agrees with the first visible position asserted above.
		Field panel = ExtendedListView.class.getDeclaredField("scrollBarPanel");
		panel.setAccessible(true);
		assertEquals("1", ((TextView) panel.get(list)).getText().toString());

		// Typing searches titles and texts; the close button shows them all again.
		((EditText) diary.findViewById(R.id.search_value)).setText("ecografia");
		// idle() lets the pending filter work run before the filtered list is counted.
		idle();
		assertEquals(2, list.getCount());
		assertEquals("La translucenza nucale", ((Article) list.getItemAtPosition(0)).getTitolo());
		assertEquals("L'ecografia morfologica", ((Article) list.getItemAtPosition(1)).getTitolo());
		// The close button must both empty the field and restore the count of 9.
		click(diary, R.id.ib_close_search);
		assertEquals("", text(diary, R.id.search_value));
		assertEquals(9, list.getCount());
	}

	/**
	 * Day 52 again. The advice screen is split into numbered groups, 01 to 05, each with a header,
	 * an expand icon and a list.
	 */
	@Test
	public void adviceOfTheWeekExpandsCollapsesAndMovesByWeek() throws Exception {
		startApp("consigli@mail.example", 52); // week 8
		View advice = drawer(R.string.menu_consigli).getView();

		assertEquals(week(8), text(advice, R.id.tx_week_name));
		assertEquals("Il tuo bambino", text(advice, R.id.tx_advice_group_01));
		assertTrue(text(advice, R.id.tv_advice_item_text_01).contains("1,6 cm"));
		assertEquals("Il tuo corpo", text(advice, R.id.tx_advice_group_02));
		// The advices of a section are joined by a line break.
		assertEquals("Contro la nausea aiutano pasti piccoli e frequenti, a partire da qualche cracker al risveglio.\n"
				+ "Evita carne cruda, salumi crudi e pesce crudo per prevenire toxoplasmosi e listeriosi.",
				text(advice, R.id.tv_advice_item_text_03));
		assertEquals("Visite ed esami", text(advice, R.id.tx_advice_group_04));
		assertTrue(shown(advice, R.id.advice_group_04));
		assertEquals("Consigli pratici", text(advice, R.id.tx_advice_group_05));
		assertTrue(shown(advice, R.id.advice_group_05));

		// The expand icon toggles: the first click hides group 01's list and the second shows it
		// again.
		click(advice, R.id.iv_advice_group_expand_01);
		assertFalse(shown(advice, R.id.lv_advice_group_01));
		click(advice, R.id.iv_advice_group_expand_01);
		assertTrue(shown(advice, R.id.lv_advice_group_01));

		// Week 9 has no advice; a swipe to the right goes back a week.
		click(advice, R.id.iv_week_next);
		assertEquals(week(9), text(advice, R.id.tx_week_name));
		assertFalse(shown(advice, R.id.advice_group_01));
		// A drag on the scroll view from x 100 to x 300, which is a rightward swipe.
		swipe(advice.findViewById(R.id.scroll_view_children), 100, 300);
		assertEquals(week(8), text(advice, R.id.tx_week_name));
		assertTrue(shown(advice, R.id.advice_group_01));
	}

	@Test
	public void doubtsWithTheirAnswers() throws Exception {
		// Day 100 here. The six bundled doubts are listed, and the one at position 3 is opened.
		startApp("dubbi@mail.example", 100);
		View doubts = drawer(R.string.menu_dubbi).getView();
		ListView list = (ListView) doubts.findViewById(R.id.lv_all_doubts);
		assertEquals(6, list.getCount());
		assertEquals("Quando andare in ospedale", ((Doubt) list.getItemAtPosition(3)).getTitle());

		// performItemClick with a null view passes position 3 and id 3 to the list's click
		// listener, which opens the detail for that doubt.
		list.performItemClick(null, 3, 3);
		DetailsDoubtActivity detail = next(DetailsDoubtActivity.class);
		assertEquals("Come capisco quando è il momento di andare in ospedale?", text(detail.getWindow().getDecorView(), R.id.tv_doubt_request));
		ListView answers = (ListView) detail.findViewById(R.id.lv_doubts_response);
		assertEquals(1, answers.getCount());
		// The answer as the start patched it, its markup rendered.
		String answer = text(answers.getChildAt(0), R.id.tv_doubt_response);
		assertTrue(answer.startsWith("Solitamente si individua il momento di andare in ospedale"));
		assertFalse(answer.contains("<br />"));
		// A doubt of the bundled content cannot be edited.
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());

		// My doubts: none yet, and the add item shows.
		detail.finish();
		app.back();
		click(doubts, R.id.doubt_tab_my);
		// The personal tab reuses the lv_all_doubts id. With no personal doubts it is empty and
		// the empty panel shows.
		assertEquals(0, ((ListView) content().findViewById(R.id.lv_all_doubts)).getCount());
		assertTrue(shown(content(), R.id.rl_doubts_empty));
		assertTrue(main.menu.findItem(R.id.menu_option_add_doubt).isVisible());
	}

	@Test
	public void writeEditAndDeleteMyDoubt() throws Exception {
		// A doubt is written through NewDoubtActivity, then reached twice through the detail's
		// update item: once to change its request, once to delete it.
		startApp("mieidubbi@mail.example", 100);
		click(drawer(R.string.menu_dubbi).getView(), R.id.doubt_tab_my);

		NewDoubtActivity form = newDoubt();
		// A new form has no delete area; the delete button is only reached through the update item
		// later.
		assertFalse(shown(form.getWindow().getDecorView(), R.id.elimina_dubbio));
		((EditText) form.findViewById(R.id.v_doubt_insert)).setText("Posso fare la sauna?");
		((EditText) form.findViewById(R.id.v_doubt_response_insert)).setText("Meglio di no");
		((Spinner) form.findViewById(R.id.v_responder)).setSelection(1);
		menu(form, R.id.action_save);
		// answer presses OK on the open dialog, and its result is compared with the save
		// confirmation. The form finishes only after that confirmation.
		assertEquals(main.getString(R.string.message_confirm_save_doubt), answer(BUTTON_POSITIVE));
		assertTrue(form.isFinishing());
		app.back();
		ListView list = (ListView) content().findViewById(R.id.lv_all_doubts);
		assertEquals(1, list.getCount());
		assertFalse(shown(content(), R.id.rl_doubts_empty));

		// The detail shows my answer and whom I would ask, and offers editing.
		list.performItemClick(null, 0, 0);
		DetailsDoubtActivity detail = next(DetailsDoubtActivity.class);
		ListView answers = (ListView) detail.findViewById(R.id.lv_doubts_response);
		// Two answer rows: the typed answer first, then the row naming whom one would ask.
		assertEquals(2, answers.getCount());
		assertEquals("Meglio di no", text(answers.getChildAt(0), R.id.tv_doubt_response));
		assertEquals(main.getResources().getStringArray(R.array.doubt_responders_array)[1], text(answers.getChildAt(1), R.id.tv_iwouldask));
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_option_update_doubt));

		menu(detail, R.id.menu_option_update_doubt);
		form = next(NewDoubtActivity.class);
		assertEquals("Posso fare la sauna?", text(form.getWindow().getDecorView(), R.id.v_doubt_insert));
		assertEquals(1, ((Spinner) form.findViewById(R.id.v_responder)).getSelectedItemPosition());
		((EditText) form.findViewById(R.id.v_doubt_insert)).setText("Posso fare il bagno turco?");
		menu(form, R.id.action_save);
		assertEquals(main.getString(R.string.message_confirm_update_doubt), answer(BUTTON_POSITIVE));
		// The update is checked in the database as well as on screen: the single personal doubt
		// now carries the new request.
		assertEquals("Posso fare il bagno turco?", DoubtDao.getMyDoubts().get(0).getRequest());

		// Deleting, from the form opened again from the detail (the form and the detail, which
		// closed when it opened the form, go first).
		app.back();
		app.back();
		((ListView) content().findViewById(R.id.lv_all_doubts)).performItemClick(null, 0, 0);
		// The detail is opened again from the list, and its update item leads to the form where
		// the delete button lives.
		menu(next(DetailsDoubtActivity.class), R.id.menu_option_update_doubt);
		form = next(NewDoubtActivity.class);
		click(form.getWindow().getDecorView(), R.id.elimina_dubbio_bt);
		assertEquals(main.getString(R.string.message_confirm_delete_doubt), answer(BUTTON_POSITIVE));
		assertTrue(form.isFinishing());
		assertTrue(DoubtDao.getMyDoubts().isEmpty());
		// The six bundled doubts stay; only the personal one was removed.
		assertEquals(6, DoubtDao.getAllDoubts().size());
	}

	@Test
	public void babyNamesSearchDetailFavouriteAndChoice() throws Exception {
		// Day 100 again. The names list, its search, the not-found choice, a name's detail with a
		// favourite mark, and the favourites tab.
		startApp("nomi@mail.example", 100);
		View names = drawer(R.string.menu_nomi).getView();
		ListView list = (ListView) names.findViewById(R.id.lv_results);

		// Girls from A to Z, a header with its letter and count above the first of each initial.
		assertEquals("Agnese", ((Name) list.getItemAtPosition(0)).getName());
		assertTrue(shown(list.getChildAt(0), R.id.group_layout));
		assertEquals("A", text(list.getChildAt(0), R.id.group_name));
		// "6" is the header's count of names with the initial A. Only the first row of each
		// initial shows the header, so the second row hides it.
		assertEquals("6", text(list.getChildAt(0), R.id.group_count));
		assertFalse(shown(list.getChildAt(1), R.id.group_layout));

		// Search, then a name not in the list, chosen for the child.
		click(names, R.id.button_search_name);
		EditText search = (EditText) names.findViewById(R.id.search_value);
		// The lower-case "giu" finds one capitalised name, so the match ignores case.
		search.setText("giu");
		idle();
		assertEquals(1, list.getCount());
		assertEquals("Giulia", ((Name) list.getItemAtPosition(0)).getName());
		search.setText("Zelda");
		idle();
		assertEquals(0, list.getCount());
		// The not-found line is the typed name, a space, then the string resource.
		assertEquals("Zelda " + main.getString(R.string.name_not_present_in_belvivex_list), text(names, R.id.tx_name_not_found));
		click(names, R.id.bt_name_chose);
		// Choosing asks for confirmation with the female-form message. After OK, the typed name
		// becomes PregnancyWheel's cumulate names.
		assertEquals(main.getString(R.string.name_chosen_dialog_message_f), answer(BUTTON_POSITIVE));
		assertEquals("Zelda", PregnancyWheel.getCumulateNames());

		// The detail of a name, marked as a favourite.
		search.setText("Giulia");
		idle();
		// The row's day is kept so the end of the test can check that marking a favourite leaves
		// the stored day unchanged.
		String storedDay = ((Name) list.getItemAtPosition(0)).getDay();
		click(list.getChildAt(0), R.id.row_container);
		NameDetailActivity detail = next(NameDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		assertEquals("Giulia", text(screen, R.id.tv_name));
		assertEquals("Latina", text(screen, R.id.tv_name_origin));
		assertTrue(text(screen, R.id.tv_name_meaning).length() > 0);
		assertTrue(text(screen, R.id.tv_name_color).length() > 0);
		assertTrue(text(screen, R.id.tv_name_stone).length() > 0);
		// The day text is a number, a space and one word of letters.
		assertTrue(text(screen, R.id.tv_name_day).matches("\\d+ \\p{L}+"));
		click(screen, R.id.ck_name_favorite);
		// restored by the system after the process was killed, with its static name gone
		Bundle saved = new Bundle();
		// The detail's state is saved into a bundle, then both static name holders are cleared as
		// after a killed process. A fresh activity is built from the bundle, so it can show the
		// name only through the saved state.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(detail, saved);
		NameDetailActivity.setName(null);
		NamesDetailFragment.setName(null);
		NameDetailActivity restored = Robolectric.buildActivity(NameDetailActivity.class).setup(saved).get();
		assertEquals("Giulia", text(restored.getWindow().getDecorView(), R.id.tv_name));
		detail.finish();
		app.back();

		// The favourites tab lists only the one name marked above, with the same day.
		click(names, R.id.rl_tabbar_name_favorites);
		ListView favourites = (ListView) content().findViewById(R.id.lv_results);
		assertEquals(1, favourites.getCount());
		assertEquals("Giulia", ((Name) favourites.getItemAtPosition(0)).getName());
		assertEquals(storedDay, ((Name) favourites.getItemAtPosition(0)).getDay());
	}

	@Test
	public void contactAndRecommendStartTheirIntents() throws Exception {
		// Contact and recommend screens are checked through the intents they start, read back with
		// startedIntent().
		startApp("contatti@mail.example", 100);
		View contact = drawer(R.string.menu_contattaci).getView();
		// Call and SMS entries are hidden on this screen.
		assertFalse(shown(contact, R.id.belvivex_contattaci_chiama));
		assertFalse(shown(contact, R.id.belvivex_contattaci_sms));
		click(contact, R.id.belvivex_contattaci_email);
		// The email entry wraps its send intent in a chooser, so the inner intent is read from
		// EXTRA_INTENT.
		Intent chooser = startedIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(main.getString(R.string.belvivex_mail_info), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// the version the app is installed with
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertEquals("2.0.7", version);
		// The mail body must carry the app name, a space, this version, a line break, then
		// "Android ".
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_name) + " " + version + "\nAndroid "));

		// Recommend offers share by mail with its own subject, a rating link into the market for
		// this package, and the developer's store page. Its contact entry swaps ContattaciFragment
		// into content_frame.
		View recommend = drawer(R.string.menu_belvivex).getView();
		click(recommend, R.id.belvivex_consiglia);
		mail = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.belvivex_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://play.google.com/store/apps/details?id=com.belvivex.android.gravidanza"));
		click(recommend, R.id.belvivex_valuta);
		assertEquals("market://details?id=com.belvivex.android.gravidanza", startedIntent().getDataString());
		click(recommend, R.id.belvivex_googleplay);
		assertTrue(startedIntent().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
		click(recommend, R.id.belvivex_contattaci);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContattaciFragment);
	}
}
