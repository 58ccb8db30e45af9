/*
 * Lets the user set up three ways of asking for help: one contact to call, a list of contacts to
 * text along with the message body, and one hospital contact. onCreateView reads the contacts and
 * the on/off flags from HelpContactDao, then loadUI binds the views, addListener wires the
 * handlers and redrawUI shows each section. Switch changes and message edits are written straight
 * to HelpContactDao. Each add button opens the system phone picker with the section number as
 * request code, and onActivityResult saves the picked contact under that section. Deletions go
 * through a confirmation dialog, then the DAO, then a redraw.
 */
package com.belvivex.android.gravidanza.fragments.contractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.db.dao.HelpContactDao;
import com.belvivex.android.gravidanza.model.db.vo.HelpContact;
import com.belvivex.android.gravidanza.model.utils.UIUtility;
import com.belvivex.android.gravidanza.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AskForHelpUpdateFragment extends Fragment
{
    /**
     * Cached copies of the DAO lists, reloaded on each redrawUI; for the call and hospital
     * sections only the first element is ever shown.
     */
    private List<HelpContact> phoneContacts;
    private List<HelpContact> smsContacts;
    private List<HelpContact> hospitalContacts;
    /**
     * These flags are read only to seed the switches in loadUI; switch changes go to the DAO and
     * reach these fields on the next redrawUI.
     */
    private boolean hospitalContactsActive;
    private boolean smsContactsActive;
    private boolean phoneContactsActive;

    /**
     * Root of the inflated layout; it must be assigned before loadUI, because every findViewById
     * goes through it.
     */
    View view;

    SwitchButton uiSwCall;
    SwitchButton uiSwSms;
    SwitchButton uiSwHospital;

    LinearLayout uiCallContact;
    TextView uiCallContactDisplayName;
    LinearLayout uiBtAddCallContact;

    LinearLayout uiBtAddSmsContact;
    ListView uiSmsContacts;

    LinearLayout uiBtAddHospitalContact;
    LinearLayout uiHospitalContact;
    TextView uiHospitalContactDisplayName;

    EditText smsMessage;

    /**
     * Rebuilt from smsContacts on every fillListView call rather than updated in place.
     */
    ArrayAdapter<String> uiSmsContactsAdapter;

    /**
     * Nothing is refreshed on resume; the screen reloads only on creation and after a pick or a
     * delete.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        view = inflater.inflate( R.layout.fragment_contractions_askforhelp_update, container, false );


        // These first reads are what loadUI uses for the initial switch states; redrawUI reads the
        // same values again.
        phoneContacts = HelpContactDao.getPhoneContacts();
        phoneContactsActive = HelpContactDao.isPhoneSessionActive();

        smsContacts = HelpContactDao.getSMSContacts();
        smsContactsActive = HelpContactDao.isSMSSectionActive();

        hospitalContacts = HelpContactDao.getHospitalContacts();
        hospitalContactsActive = HelpContactDao.isHospitalSectionActive();

        // The order matters: loadUI assigns the view fields that addListener and redrawUI
        // dereference, so running either of them first would hit null fields.
        loadUI();
        addListener();

        redrawUI();


        return view;
    }

    public void loadUI()
    {
        uiSwCall = (SwitchButton) view.findViewById( R.id.swb_call );
        uiSwCall.setStatus(phoneContactsActive);

        uiSwSms = (SwitchButton) view.findViewById( R.id.swb_sms );
        uiSwSms.setStatus(smsContactsActive);

        uiSwHospital = (SwitchButton) view.findViewById( R.id.swb_hospital );
        uiSwHospital.setStatus(hospitalContactsActive);

        uiCallContact = (LinearLayout) view.findViewById( R.id.ll_phone_showContact );
        uiCallContactDisplayName = (TextView) view.findViewById( R.id.tv_phone_contact );

        uiBtAddCallContact = (LinearLayout) view.findViewById( R.id.ll_phone_addContact );
        uiBtAddSmsContact = (LinearLayout) view.findViewById( R.id.ll_sms_addContact );
        uiBtAddHospitalContact = (LinearLayout) view.findViewById( R.id.ll_hospital_addContact );

        uiHospitalContact = (LinearLayout) view.findViewById( R.id.ll_hospital_showContact );
        uiHospitalContactDisplayName = (TextView) view.findViewById( R.id.tv_hospital_contact );

        smsMessage = (EditText) view.findViewById( R.id.edt_sms_message );
        // The saved text is set before addListener registers the TextWatcher, so this initial fill
        // is not written back to the DAO.
        smsMessage.setText(HelpContactDao.getSmsText());

        uiSmsContacts = (ListView) view.findViewById(R.id.lv_sms_showContacts);


    }

    public void redrawUI()
    {
        // Reloading here makes rows saved in onActivityResult or removed by a delete dialog show
        // up without rebuilding the fragment.
        phoneContacts = HelpContactDao.getPhoneContacts();
        phoneContactsActive = HelpContactDao.isPhoneSessionActive();

        smsContacts = HelpContactDao.getSMSContacts();
        smsContactsActive = HelpContactDao.isSMSSectionActive();

        hospitalContacts = HelpContactDao.getHospitalContacts();
        hospitalContactsActive = HelpContactDao.isHospitalSectionActive();

        // A null or empty list shows the add button and hides the contact row. With one or more
        // contacts the row is shown with element 0's name and the add button is hidden, so at most
        // one call contact is ever visible.
        if (phoneContacts == null || phoneContacts.size() < 1) {
            uiCallContact.setVisibility(View.GONE);
            uiBtAddCallContact.setVisibility(View.VISIBLE);
        } else {
            uiCallContact.setVisibility(View.VISIBLE);
            uiBtAddCallContact.setVisibility(View.GONE);
            uiCallContactDisplayName.setText(phoneContacts.get(0).getDiplayName());
        }

        if (hospitalContacts == null || hospitalContacts.size() < 1) {
            uiHospitalContact.setVisibility(View.GONE);
            uiBtAddHospitalContact.setVisibility(View.VISIBLE);
        } else {
            uiHospitalContact.setVisibility(View.VISIBLE);
            uiBtAddHospitalContact.setVisibility(View.GONE);
            uiHospitalContactDisplayName.setText(hospitalContacts.get(0).getDiplayName());
        }

        // The SMS list is rebuilt from the smsContacts just reloaded above.
        fillListView();
    }

    public void fillListView() {
        // Each row is the plain display-name string from fillFromContacts, in list order.
        uiSmsContactsAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_list_helpcontact, fillFromContacts());
        uiSmsContacts.setAdapter(uiSmsContactsAdapter);
        uiSmsContacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, final long l)
            {
                // The row text is the only key passed to the delete, so the contact is identified
                // by its display name.
                final String displayName = uiSmsContacts.getAdapter().getItem(position).toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                builder.setTitle(getActivity().getResources().getString(R.string.delete));
                builder.setInverseBackgroundForced(true);
                builder.setMessage(getActivity().getResources().getString(R.string.textDeleteContact) + " " + displayName);
                builder.setPositiveButton(getActivity().getResources().getString(R.string.button_ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                ((ArrayAdapter<String>)uiSmsContacts.getAdapter()).remove(displayName);
                                HelpContactDao.deleteSmsContact(displayName);
                                dialog.dismiss();
                                redrawUI();

                            }

                        });
                builder.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }

                });

                AlertDialog alert = builder.create();
                alert.show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        // Run on the UI thread 100 ms later, once the new adapter's rows exist, so that UIUtility
        // can size the ListView from its children.
        uiSmsContacts.postDelayed(new Runnable()
        {
            public void run()
            {
                UIUtility.setListViewHeightBasedOnChildren(uiSmsContacts, 0);
            }
        }, 100);
    }

    /**
     * Every handler here writes to HelpContactDao as the change happens; there is no separate save
     * step.
     */
    public void addListener()
    {
        uiSwCall.setOnSwitchListener( new SwitchButton.OnSwitchListener() {
            @Override public void onSwitch( boolean status ) {
                HelpContactDao.setPhoneSectionActive(status);
            }
        } );

        uiSwSms.setOnSwitchListener( new SwitchButton.OnSwitchListener() {
            @Override public void onSwitch( boolean status ) {
                HelpContactDao.setSMSSectionActive(status);
            }
        } );

        uiSwHospital.setOnSwitchListener( new SwitchButton.OnSwitchListener() {
            @Override public void onSwitch( boolean status ) {
                HelpContactDao.setHospitalSessionActive(status);
            }
        } );

        smsMessage.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }

            @Override public void onTextChanged( CharSequence s, int start, int before, int count )
            {
            }

            // This runs after each edit, so every keystroke stores the whole current message text.
            @Override public void afterTextChanged(Editable s)
            {
                HelpContactDao.setSmsText(smsMessage.getText().toString());
            }
        } );

        // Request codes 0, 1 and 2 must match the cases in onActivityResult's switch, which decide
        // the section the picked contact is saved under.
        uiBtAddCallContact.setOnClickListener( new View.OnClickListener()
        {
            @Override public void onClick( View clickedView )
            {
                pickContact(0);
            }
        } );

        uiBtAddSmsContact.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View clickedView )
            {
                pickContact(1);
            }
        } );

        uiBtAddHospitalContact.setOnClickListener( new View.OnClickListener()
        {
            @Override public void onClick( View clickedView )
            {
                pickContact(2);
            }
        } );

        // A long press on the shown call contact's name offers to delete it, again matching by the
        // displayed text.
        uiCallContactDisplayName.setOnLongClickListener( new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                final String displayName = uiCallContactDisplayName.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                builder.setTitle(getActivity().getResources().getString(R.string.delete));
                builder.setInverseBackgroundForced(true);
                builder.setMessage(getActivity().getResources().getString(R.string.textDeleteContact) + " " + displayName);
                builder.setPositiveButton(getActivity().getResources().getString(R.string.button_ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                HelpContactDao.deletePhoneContact(displayName);
                                // The redraw brings back the add button when this was the only
                                // call contact.
                                redrawUI();
                                dialog.dismiss();

                            }

                        });
                builder.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }

                });

                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
        } );

        uiHospitalContactDisplayName.setOnLongClickListener( new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // Same flow as the call section, but deleting through deleteHospitalContact.
                final String displayName = uiHospitalContactDisplayName.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                builder.setTitle(getActivity().getResources().getString(R.string.delete));
                builder.setInverseBackgroundForced(true);
                builder.setMessage(getActivity().getResources().getString(R.string.textDeleteContact) + " " + displayName);
                builder.setPositiveButton(getActivity().getResources().getString(R.string.button_ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                HelpContactDao.deleteHospitalContact(displayName);
                                // The redraw shows the add button again once no hospital contact
                                // is left.
                                redrawUI();
                                dialog.dismiss();

                            }

                        });
                builder.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }

                });

                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
        } );

    }

    // The request code identifies the section: 0 = call, 1 = sms, 2 = hospital
    private void pickContact(int param)
    {
        // The phone-number MIME type makes the picker return a single phone data row, which
        // onActivityResult then queries for number and name.
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        pickContactIntent.setType("vnd.android.cursor.dir/phone_v2");

        // The section number goes out as the request code and comes back unchanged as requestCode
        // in onActivityResult.
        startActivityForResult(pickContactIntent, param);
    }

    /**
     * Maps smsContacts to their display names in order; an empty list gives an empty ListView.
     */
    private List<String> fillFromContacts() {
        List<String> output = new ArrayList<>();

        for (HelpContact h : smsContacts) {
            output.add(h.getDiplayName());
        }

        return output;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Stays null when the picker is cancelled or fails, so nothing is saved, though the screen
        // is still redrawn at the end.
        HelpContact helpContact = null;

        if (resultCode == Activity.RESULT_OK)
        {
            helpContact = new HelpContact();
            Uri contactUri = data.getData();

            // Only the number and the display name are requested, and each column index is looked
            // up by name rather than by position.
            String[] projection = {Phone.NUMBER, Phone.DISPLAY_NAME};

            Cursor cursor = getActivity().getContentResolver().query( contactUri, projection, null, null, null);
            // Only the first row is read, because the picked URI names one phone entry.
            cursor.moveToFirst();

            int column = cursor.getColumnIndex(Phone.NUMBER);
            String number = cursor.getString(column);

            column = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            String contactName = cursor.getString(column);

            helpContact.setDiplayName(contactName);
            helpContact.setPhoneNumber(number);
        }

        if (helpContact != null) {
            // Sections 0 and 2 hold a single contact: deleteAll removes every existing row of that
            // section before the new one is saved, so a second pick replaces the first. Section 1
            // only appends, so picking twice for SMS leaves two rows. Any other request code saves
            // nothing.
            switch (requestCode)
            {
                case 0:
                    HelpContact.deleteAll(HelpContact.class, "section = ? ", "0");
                    helpContact.setSection(0);
                    helpContact.setHidden(0);
                    helpContact.save();
                break;
                case 1:
                    helpContact.setSection(1);
                    helpContact.setHidden(0);
                    helpContact.save();
                break;
                case 2:
                    HelpContact.deleteAll(HelpContact.class, "section = ? ", "2");
                    helpContact.setSection(2);
                    helpContact.setHidden(0);
                    helpContact.save();
                break;
            }
        }
        // Runs for every result, including a cancel, so the screen always reflects the DAO.
        redrawUI();
    }
}
