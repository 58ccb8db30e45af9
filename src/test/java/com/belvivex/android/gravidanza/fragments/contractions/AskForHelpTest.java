/*
 * Robolectric tests of the help screen opened from the contractions drawer row: the contacts
 * chosen for calling, texting and the hospital, and the intents the three buttons start. A small
 * ContentProvider registered under the contacts authority serves four phone numbers, and pick
 * answers the app's pick request with one of their URIs, so the app reads the name and number back
 * through query. Other tests save HelpContact rows directly before the screen opens, then switch
 * sections off, delete contacts through confirm dialogs and pick replacements.
 */
package com.belvivex.android.gravidanza.fragments.contractions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.contractions.AskForHelpActivity;
import com.belvivex.android.gravidanza.model.db.dao.HelpContactDao;
import com.belvivex.android.gravidanza.model.db.vo.HelpContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Asking for help (AskForHelpActivity): the contacts to call, to text and the hospital, chosen in
 * AskForHelpUpdateFragment from the address book, and the calls and texts AskForHelpFragment
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AskForHelpTest extends MainScreenTestSupport {

	/** The address book's phone numbers, as the contacts provider hands a picked one to the app. */
	public static class AddressBook extends ContentProvider {

		/**
		 * Static, so it outlives a test; each entry is a name and a number, and its index plus one
		 * is the id in its URI.
		 */
		static final List<String[]> phones = new ArrayList<>();

		/** A phone number in the address book; the address the phone picker answers with. */
		static Uri add(String name, String number) {
			phones.add(new String[] { name, number });
			// The id is the new size, so ids are 1-based: the first number added gets id 1.
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, phones.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The URI's id minus one gives the list index back.
			String[] phone = phones.get((int) ContentUris.parseId(uri) - 1);
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// Only the display name and number columns are filled; any other requested column
				// is null.
				row[i] = Phone.DISPLAY_NAME.equals(projection[i]) ? phone[0] : Phone.NUMBER.equals(projection[i]) ? phone[1] : null;
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a single phone item.
			return Phone.CONTENT_ITEM_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	Uri mamma, marco, giulia, ostetrica;

	@Before
	public void addressBook() {
		// Clearing first keeps the ids starting at 1 in every test, since the list is static.
		AddressBook.phones.clear();
		// Registering under ContactsContract.AUTHORITY makes the app's queries on the picked URI
		// reach this provider.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		mamma = AddressBook.add("Mamma", "+39 051 111111");
		marco = AddressBook.add("Marco", "+39 333 2222222");
		giulia = AddressBook.add("Giulia", "+39 347 3333333");
		ostetrica = AddressBook.add("Sala parto", "+39 051 6363636");
	}

	@Test
	public void anEmptySectionLeadsToItsSetUpAndThenTheButtonsCallAndText() throws Exception {
		startApp("aiuto@mail.example", 270);
		click(drawer(R.string.contractions).getView(), R.id.bt_askforhelp);
		AskForHelpActivity help = next(AskForHelpActivity.class);
		// With nothing set up, each of the three sections shows the same prompt.
		assertEquals(Arrays.asList("Nessun contatto: tocca per aggiungerne", "Nessun contatto: tocca per aggiungerne",
				"Nessun contatto: tocca per aggiungerne"), contacts(help));

		// The call button with no contact opens the set-up fragment instead of calling.
		click(shown(help).getView(), R.id.bt_call);
		View setUp = shown(help, AskForHelpUpdateFragment.class);
		pick(help, setUp, R.id.ll_phone_addContact, mamma);
		pick(help, setUp, R.id.ll_sms_addContact, marco);
		// Two numbers for texts, where the call and hospital sections hold one each.
		pick(help, setUp, R.id.ll_sms_addContact, giulia);
		pick(help, setUp, R.id.ll_hospital_addContact, ostetrica);
		((EditText) setUp.findViewById(R.id.edt_sms_message)).setText("Ci siamo!");
		assertEquals("Mamma", text(setUp, R.id.tv_phone_contact));
		assertEquals("Sala parto", text(setUp, R.id.tv_hospital_contact));
		assertEquals(2, ((ListView) setUp.findViewById(R.id.lv_sms_showContacts)).getCount());
		// Back returns from the set-up to the buttons.
		help.onBackPressed();
		idle();

		View buttons = shown(help, AskForHelpFragment.class);
		// The text section shows a count of its contacts rather than a name.
		assertEquals(Arrays.asList("Mamma", "2 contatti aggiunti", "Sala parto"), contacts(help));
		click(buttons, R.id.bt_call);
		Intent call = startedIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+39 051 111111", call.getDataString());
		click(buttons, R.id.bt_send_sms);
		Intent sms = startedIntent();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The text numbers are joined with ", " and the separator also follows the last one.
		assertEquals("sms:+39 333 2222222, +39 347 3333333, ", sms.getDataString());
		assertEquals("Ci siamo!", sms.getStringExtra("sms_body"));
		click(buttons, R.id.bt_call_hospital);
		assertEquals("tel:+39 051 6363636", startedIntent().getDataString());
		// The message typed in the set-up is stored as well.
		assertEquals("Ci siamo!", HelpContactDao.getSmsText());
	}

	/** Taps the add button of a section and answers the phone picker with the given number. */
	private static void pick(Activity screen, View setUp, int add, Uri picked) {
		click(setUp, add);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// The picker is asked for phone numbers, the value of Phone.CONTENT_TYPE.
		assertEquals("vnd.android.cursor.dir/phone_v2", request.intent.getType());
		// A null pick answers RESULT_CANCELED with no data, as when the user backs out of the
		// picker.
		shadowOf(screen).receiveResult(request.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				picked == null ? null : new Intent().setData(picked));
		// Idling lets the app finish handling the result before the caller checks the screen.
		idle();
	}

	private static View shown(AskForHelpActivity help, Class<? extends Fragment> type) {
		Fragment shown = shown(help);
		// Fails the test when another fragment is on screen.
		assertEquals(type, shown.getClass());
		return shown.getView();
	}

	/** What the three buttons say about their contacts: call, text, hospital. */
	private static List<String> contacts(AskForHelpActivity help) {
		View buttons = shown(help, AskForHelpFragment.class);
		return Arrays.asList(text(buttons, R.id.tv_call_contacts), text(buttons, R.id.tv_sendsms_contacts), text(buttons, R.id.tv_call_hospital));
	}

	private static void contact(int section, String name, String number) {
		HelpContact contact = new HelpContact();
		contact.setSection(section);
		contact.setDiplayName(name);
		contact.setPhoneNumber(number);
		contact.save();
	}

	private AskForHelpActivity openHelp() throws Exception {
		openMain(270);
		click(drawer(R.string.contractions).getView(), R.id.bt_askforhelp);
		return next(AskForHelpActivity.class);
	}

	/** A quick tap on a switch, as a finger gives it. */
	private static void tap(View view) {
		// The point 5, 5 lies inside the switch, so the tap lands on it.
		AppDriver.tap(view, 5, 5);
	}

	@Test
	public void aSectionSwitchedOffLeadsToItsSetUpAgain() throws Exception {
		contact(HelpContact.SECTION_PHONE, "Mamma", "+39 051 111111");
		AskForHelpActivity help = openHelp();
		assertEquals("Mamma", contacts(help).get(0));

		menu(help, R.id.menu_option_update_contacts);
		// Switching the call section off makes it inactive though its contact remains stored.
		tap(shown(help, AskForHelpUpdateFragment.class).findViewById(R.id.swb_call));
		assertFalse(HelpContactDao.isPhoneSessionActive());
		help.onBackPressed();
		idle();

		assertEquals("Nessun contatto: tocca per aggiungerne", contacts(help).get(0));
		click(shown(help).getView(), R.id.bt_call);
		// No call starts; the set-up opens again and still shows Mamma.
		assertNull(startedIntent());
		View setUp = shown(help, AskForHelpUpdateFragment.class);
		assertEquals("Mamma", text(setUp, R.id.tv_phone_contact));
		tap(setUp.findViewById(R.id.swb_call));
		assertTrue(HelpContactDao.isPhoneSessionActive());
	}

	@Test
	public void contactsGoOnlyWhenTheDeletionIsConfirmedAndAnotherCanBePickedInTheirPlace() throws Exception {
		contact(HelpContact.SECTION_PHONE, "Mamma", "+39 051 111111");
		contact(HelpContact.SECTION_SMS, "Marco", "+39 333 2222222");
		contact(HelpContact.SECTION_SMS, "Giulia", "+39 347 3333333");
		contact(HelpContact.SECTION_HOSPITAL, "Sala parto", "+39 051 6363636");
		AskForHelpActivity help = openHelp();
		menu(help, R.id.menu_option_update_contacts);
		View setUp = shown(help, AskForHelpUpdateFragment.class);

		setUp.findViewById(R.id.tv_phone_contact).performLongClick();
		// answer returns the dialog's message; the negative button keeps the contact.
		assertEquals("Vuoi eliminare il contatto Mamma", answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(1, HelpContactDao.getPhoneContacts().size());
		setUp.findViewById(R.id.tv_phone_contact).performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(HelpContactDao.getPhoneContacts().isEmpty());
		assertTrue(shown(setUp, R.id.ll_phone_addContact));
		// A cancelled pick adds nothing.
		pick(help, setUp, R.id.ll_phone_addContact, null);
		assertTrue(HelpContactDao.getPhoneContacts().isEmpty());
		pick(help, setUp, R.id.ll_phone_addContact, giulia);
		assertEquals("Giulia", text(setUp, R.id.tv_phone_contact));
		assertEquals("+39 347 3333333", HelpContactDao.getPhoneContacts().get(0).getPhoneNumber());

		ListView texts = (ListView) setUp.findViewById(R.id.lv_sms_showContacts);
		// Position 1 is Giulia, the second text contact saved; the listener is called directly,
		// with no view.
		texts.getOnItemLongClickListener().onItemLongClick(texts, null, 1, 1);
		assertEquals("Vuoi eliminare il contatto Giulia", answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, texts.getCount());
		assertEquals("Marco", HelpContactDao.getSMSContacts().get(0).getDiplayName());

		setUp.findViewById(R.id.tv_hospital_contact).performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The hospital contact is removed the same way, by a long click and a confirmation.
		assertTrue(HelpContactDao.getHospitalContacts().isEmpty());
	}
}
