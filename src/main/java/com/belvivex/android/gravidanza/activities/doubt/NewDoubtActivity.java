/*
 * Lets the user write a new doubt or edit an existing one, with a response text and a spinner
 * choosing who should answer. The doubt being edited arrives through the static currentDoubt
 * field. An id above zero marks it as already stored: this fills the fields, shows the delete row
 * and switches the save prompt to the update wording. Saving goes through a yes/no dialog;
 * saveDoubt then copies the fields into currentDoubt, persists it, rewrites its stored response
 * and clears currentDoubt.
 */
package com.belvivex.android.gravidanza.activities.doubt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.db.vo.DoubtResponse;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.utils.Analytics;

import java.util.Date;
import java.util.HashMap;

public class NewDoubtActivity extends BaseActivity {

	public Context context = this;

	public CharSequence mTitle;
	public CharSequence mDrawerTitle;

	public static HashMap<Integer, Boolean> menuItemsVisibility = null;

	/**
	 * Static hand-off slot shared with DetailsDoubtActivity; the spinner listener and saveDoubt
	 * write directly into it.
	 */
	public static Doubt currentDoubt;
	TextView v_doubt_insert;
	TextView v_doubt_response_insert;
	Spinner v_doubt_responder;
	RelativeLayout eliminaDubbio;
	ImageButton btEliminaDubbio;
	public Menu menu;

	public static double distance = 0.0;
	public static Hospital hospital;

	/**
	 * Kept so the inner listeners can build dialogs on this activity.
	 */
	NewDoubtActivity current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		current = this;

		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doubt_newdoubt);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(getTitle());
		mTitle = mDrawerTitle = getTitle();

		v_doubt_insert = (TextView)findViewById(R.id.v_doubt_insert);
		v_doubt_response_insert = (TextView)findViewById(R.id.v_doubt_response_insert);
		
		if(currentDoubt!=null && currentDoubt.getId()!=null && currentDoubt.getId()>0){
			v_doubt_insert.setText(currentDoubt.getRequest());
			
			String all_responses = "";
			if(currentDoubt.getResponses()!=null && currentDoubt.getResponses().size()>0){
				// Each non-empty response is followed by a line break; with responses a, empty and
				// b, the text becomes a<br />b<br />, which Html.fromHtml renders as two lines.
				for(String response : currentDoubt.getResponses()){
					String br = "";
					if(response!=null && response.length()>0){
						br = "<br />";
					}
					all_responses += response + br;
				}
			}
			v_doubt_response_insert.setText(Html.fromHtml(all_responses));
		}
		
		
		v_doubt_responder = (Spinner)findViewById(R.id.v_responder);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.doubt_responders_array, R.layout.item_list_settings_spinner);

		adapter.setDropDownViewResource(R.layout.item_list_settings_checked_spinner);
		v_doubt_responder.setAdapter(adapter);
		// The spinner starts at the saved responder index, which has to fall within the responder
		// array.
		if(currentDoubt!=null && currentDoubt.getId()!=null && currentDoubt.getId()>0 && currentDoubt.getResponders()!=null){
			v_doubt_responder.setSelection(currentDoubt.getResponders().intValue());
			//Se c'è un id impostato allora posso modificare il campo
			v_doubt_responder.setEnabled(true);
			v_doubt_responder.setClickable(true);
			
		}
		v_doubt_responder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The selection is written into currentDoubt immediately, without waiting for
				// save.
				currentDoubt.setResponders(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		
		btEliminaDubbio = (ImageButton)findViewById(R.id.elimina_dubbio_bt);
		eliminaDubbio = (RelativeLayout)findViewById(R.id.elimina_dubbio);
		
		
		// Only a stored doubt can be deleted, so the delete row is hidden when there is no
		// positive id.
		if(currentDoubt==null || currentDoubt.getId()==null || currentDoubt.getId()<1){
			eliminaDubbio.setVisibility(View.GONE);
		}else{
			eliminaDubbio.setVisibility(View.VISIBLE);
			btEliminaDubbio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {

					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								// Reads the record again by id and deletes that row; the negative
								// button has no case here, so it only closes the dialog.
								Doubt doubt = Doubt.findById(Doubt.class, currentDoubt.getId());
								doubt.delete();
								NewDoubtActivity.this.finish();
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(current);
					builder.setMessage(getResources().getString(R.string.message_confirm_delete_doubt))
					.setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
					.setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
				}
			});
			
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		getMenuInflater().inflate(R.menu.menu_new_doubt, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:
			// Clearing the static slot means the next opening starts from a blank doubt rather
			// than this one.
			currentDoubt = null;
			NewDoubtActivity.this.finish();
			return true;
		case R.id.action_save:

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						saveDoubt();
						// The screen closes after saveDoubt returns, even when an empty request
						// meant saveDoubt wrote nothing.
						NewDoubtActivity.this.finish();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = getResources().getString(R.string.message_confirm_update_doubt);
			// With no stored id, the prompt asks to save a new doubt instead of updating one.
			if(currentDoubt==null || currentDoubt.getId()==null || currentDoubt.getId()<1){
				message = getResources().getString(R.string.message_confirm_save_doubt);
			}
			builder.setMessage(message)
			.setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();

			return true;
		// Returning false leaves unknown items to other handlers.
		default:
			return false;
		}


	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	void saveDoubt(){
		//Track analytics add Doubt(if new) and save Doubt
		if(currentDoubt!=null){
			Analytics.logEvent(this, "DUBBI", "nuovo", currentDoubt.getRequest(), null);
		}else{
			Analytics.logEvent(this, "DUBBI", "nuovo", null, null);
		}

		// A hidden delete row means the doubt had no stored id, so this save is counted as a new
		// doubt.
		if(eliminaDubbio.getVisibility()!=View.VISIBLE){
			//Possiamo dire che si tratta di un Dubbio nuovo
			Analytics.logEvent("Inserimento Dubbio", "salva Nuovo dubbio");
		}

		Integer responder = v_doubt_responder.getSelectedItemPosition();
		if(responder==null){
			responder = 0;
		}
		currentDoubt.setResponders(responder);
		currentDoubt.setRequest(v_doubt_insert.getText().toString());
		// Falls back to a fixed user code when there is no current user or the user's code is
		// empty.
		if(UserDao.getCurrentUser()!=null && UserDao.getCurrentUser().getCode()!=null && UserDao.getCurrentUser().getCode().length()>=1){
			currentDoubt.setUserCode(UserDao.getCurrentUser().getCode());
		}else{
			currentDoubt.setUserCode("gravidanza");
		}
		
			
		
		String str_doubt_response_insert = v_doubt_response_insert.getText().toString();
		// An empty request skips all persistence and leaves currentDoubt set.
		if(currentDoubt.getRequest()!=null && currentDoubt.getRequest().length()>0){
			
				currentDoubt.setDeleted(0);
				Date d = new Date();
				
				// The code is c followed by the current time in milliseconds, so 1234567 gives
				// c1234567; a new code is assigned on every save, edits included.
				currentDoubt.setCode("c"+d.getTime());
				currentDoubt.save();
				
				// The user code is set a second time after the first save and saved again; this
				// condition differs from the earlier one by trimming the code.
				if(UserDao.getCurrentUser()!=null && (UserDao.getCurrentUser().getCode()!=null && UserDao.getCurrentUser().getCode().trim().length()>=1)){
					currentDoubt.setUserCode(UserDao.getCurrentUser().getCode());
				}else{
					currentDoubt.setUserCode("user");
				}
				//Carichiamo nello user il suo utente
				currentDoubt.save();
				
			// Removes every response stored under the doubt's code, then writes at most one new
			// response holding the whole response text.
			DoubtResponse.deleteAll(DoubtResponse.class,"doubt_code = ?",""+currentDoubt.getCode());
			if(str_doubt_response_insert!=null && str_doubt_response_insert.length()>0){
				DoubtResponse dR = new DoubtResponse();
				dR.setDoubtCode(""+currentDoubt.getCode());
				dR.setResponse(str_doubt_response_insert);
				dR.save();
			}
				
			// Clears the hand-off slot so a later opening starts fresh.
			currentDoubt = null;
			finish();
		}

	}

}
