package com.belvivex.android.gravidanza.activities.hospital;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.fragments.hospital.HospitalCommentsFragment;
import com.belvivex.android.gravidanza.fragments.hospital.HospitalDetailFragment;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of a hospital's two tabs, the details (HospitalDetailFragment, shown first) and the
 * comments (HospitalCommentsFragment). The tabs record in fragmentsHistory where Up goes back to.
 */
public class HospitalDetailActivity extends BaseActivity {

	public List<Fragment> fragmentsHistory;

	/**
	 * The hospital to show; set before the activity starts, like the fragments' own static one.
	 */
	public static void setHospital(Hospital hospital) {
		HospitalDetailFragment.setHospital(hospital);
	}

	public List<Fragment> getFragmentsHistory() {
		if (fragmentsHistory == null) {
			fragmentsHistory = new ArrayList<Fragment>();
		}
		return fragmentsHistory;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(HospitalDetailFragment.getHospital().getCompanyName());
		Analytics.logScreen("Dettaglio ospedale");

		// After a restore the fragment manager brings back the shown tab itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new HospitalDetailFragment()).commit();
		}
	}

	/**
	 * Back from a new comment, the comments tab builds its view again, with the comment and the
	 * hospital's new rating.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (shown instanceof HospitalCommentsFragment) {
			getSupportFragmentManager().beginTransaction().detach(shown).attach(shown).commit();
		}
	}

	/**
	 * Up shows the last tab recorded in the history, or closes the screen when there is none.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && getFragmentsHistory().size() > 0) {
			Fragment last = getFragmentsHistory().remove(getFragmentsHistory().size() - 1);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, last);
			fragmentTransaction.commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
