/*
 * Shows one doubt in a DetailsDoubtFragment and offers an edit action for it. The doubt arrives
 * through the static doubt field rather than through the intent. The static custom flag decides
 * whether viewing it is logged to analytics. The edit item appears only when the doubt has a
 * non-empty user code; choosing it hands the same doubt to NewDoubtActivity through a static field
 * and closes this screen.
 */
package com.belvivex.android.gravidanza.activities.doubt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.fragments.doubt.DetailsDoubtFragment;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.utils.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailsDoubtActivity extends BaseActivity {

	public Context context = this;

	public CharSequence mTitle;
	public CharSequence mDrawerTitle;
	public FrameLayout contentContainer;

	public static HashMap<Integer, Boolean> menuItemsVisibility = null;
	public List<Fragment> fragmentsHistory;
	/**
	 * Static, so it is shared across instances and stays set after this activity finishes, until
	 * it is replaced.
	 */
	public static Doubt doubt;
	public static boolean custom = false;
	public Menu menu;

	public static boolean isCustom() { 
		return custom;
	}

	public static void setCustom(boolean setted_cur_custom) {
		custom = setted_cur_custom;
	}
	
	public static void setDoubt(Doubt doubt2){
		doubt = doubt2;
	}
	
	/**
	 * Never returns null: if no doubt was set, an empty Doubt is created and kept.
	 */
	public Doubt getDoubt(){
		if(doubt==null){
			doubt = new Doubt();
		}
		return doubt;
	}

	public List<Fragment> getFragmentsHistory() {
		if(fragmentsHistory==null){
			fragmentsHistory = new ArrayList<Fragment>();
		}
		return fragmentsHistory;
	}

	public void setFragmentsHistory(List<Fragment> fragmentsHistory) {
		this.fragmentsHistory = fragmentsHistory;
	}

	public Fragment getLastFragment(){
		if(getFragmentsHistory().size()<1){
			return null;
		}else{
			return getFragmentsHistory().get(getFragmentsHistory().size()-1);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doubt_detail);

		setTitle(getTitle());

		contentContainer = (FrameLayout)findViewById(R.id.content_frame);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Adds the detail fragment only on first creation, so a recreated activity does not get a
		// duplicate.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			DetailsDoubtFragment detailsDoubtFragment = new DetailsDoubtFragment();
			fragmentTransaction.add(R.id.content_frame, detailsDoubtFragment).commit();
			
		}

	}
    @Override
    protected void onStart() {
    	super.onStart();
    	
    }
	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		// Returning true shows the menu even when nothing was inflated.
		if(doubt!=null && doubt.getUserCode()!=null && doubt.getUserCode().length()>0){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_doubt_update, m);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if(item.getItemId() == android.R.id.home){//Chiudiamo il dubbio
			DetailsDoubtActivity.this.finish();
		}else if(item.getItemId() == R.id.menu_option_update_doubt){//Modifico il dubbio
			if(doubt!=null && doubt.getUserCode()!=null && doubt.getUserCode().length()>0){
				// The doubt is passed by reference, so edits made in NewDoubtActivity change this
				// same object.
				NewDoubtActivity.currentDoubt = doubt;
				Intent intent = new Intent(DetailsDoubtActivity.this, NewDoubtActivity.class);
				startActivity(intent);
				DetailsDoubtActivity.this.finish();
			}
		}



		// Every item is reported as handled, including ones that match neither branch above.
		return true;

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		trackDoubt();
		
		// Any exception while finding or toggling the edit item, such as a missing item or menu,
		// is caught and ignored.
		if(doubt!=null && doubt.getUserCode()!=null && doubt.getUserCode().length()>0){
			if(menu!=null){
				try{
					MenuItem editMenu = menu.findItem(R.id.menu_option_update_doubt);
					editMenu.setVisible(true);
				}catch(Exception ex){}
			}
		}else{
			try{
				MenuItem editMenu = menu.findItem(R.id.menu_option_update_doubt);
				editMenu.setVisible(false);
			}catch(Exception ex){}
		}
	
	}
	/**
	 * Logs the doubt title as a screen name, skipped for custom doubts; any failure is swallowed
	 * so the display continues.
	 */
	protected void trackDoubt(){
		try{
			if(!DetailsDoubtActivity.isCustom() && DetailsDoubtActivity.doubt!=null){
				Analytics.logScreen(DetailsDoubtActivity.doubt.getTitle());
			}
		}catch(Exception ex){}
	}

}
