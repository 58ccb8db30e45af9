/*
 * Shows one hospital's header (name, distance, average rating, rating count) above a list of its
 * user comments, where each row can expand to show per-category ratings. The data comes from the
 * static hospital and distance fields, which are read only once, when onCreateView runs
 * loadUiElements. That method binds the header, the two buttons and the list. The information tab
 * swaps in a HospitalDetailFragment. The new-comment button passes the same hospital and distance
 * to HospitalNewCommentActivity through its static setters. Tapping a row flips that comment's
 * expanded flag so the inner adapter redraws the row.
 */
package com.belvivex.android.gravidanza.fragments.hospital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.hospital.HospitalDetailActivity;
import com.belvivex.android.gravidanza.activities.hospital.HospitalNewCommentActivity;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.db.vo.HospitalComment;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.List;

public class HospitalCommentsFragment extends Fragment {

	ListView lvHospitalComments;
	/**
	 * Created anew on each loadUiElements call; the row click listener reads its backing list by
	 * position and calls notifyDataSetChanged on it.
	 */
	public HospitalCommentsAdapter hospitalCommentsAdapter;

	RelativeLayout rlNewComment;

	// UI fields
	TextView uiTxHospitalName;
	TextView uiTxHospitalDistance;
	RatingBar uiHospitalRatingBar;
	TextView uiTxHospitalRating;
	TextView uiTxHospitalTotRating;

	ImageView uiIvTabInformations;
	ImageView uiIvTabComments;

	/**
	 * Static, so every instance of this fragment shares one hospital and one distance, and setting
	 * them through any instance changes them for all. Set them before onCreateView, because the
	 * views read them only there.
	 */
	public static Hospital hospital;
	public static double distance;

	

	/**
	 * @return the distance
	 */
	public static double getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public static void setDistance(double distance) {
		HospitalCommentsFragment.distance = distance;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * @return the hospital
	 */
	public static Hospital getHospital() {
		// Never returns null: when nothing was set, a blank Hospital is created and kept, so the
		// header binds whatever a new Hospital's getters return.
		if (hospital == null)
			hospital = new Hospital();
		return hospital;
	}

	/**
	 * @param hospital
	 *            the hospital to set
	 */
	public static void setHospital(Hospital hospital) {
		HospitalCommentsFragment.hospital = hospital;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hospital_comments,
				container, false);
		loadUiElements(view);

		return view;
	}

	/**
	 * Binds the hospital data and listeners to the layout views
	 */
	private void loadUiElements(View view) {
		// A null view skips all binding and leaves every UI field and the adapter null.
		if (view != null) {
			// UI fields
			uiTxHospitalName = (TextView) view.findViewById(R.id.hospital_name);
			uiTxHospitalName.setText(getHospital().getCompanyName());
			uiTxHospitalDistance = (TextView) view
					.findViewById(R.id.hospital_distance);
			// DateHelper.roundedNumber gives a String here, so the shown distance is that text
			// followed by a Km suffix.
			uiTxHospitalDistance.setText(DateHelper.roundedNumber(
					distance, 1) + " Km");
			uiTxHospitalRating = (TextView) view
					.findViewById(R.id.hospital_rating);
			uiTxHospitalRating
					.setText("" + DateHelper.roundedNumber(getHospital()
							.getRating(), 1));
			uiHospitalRatingBar = (RatingBar) view
					.findViewById(R.id.hospital_rating_bar);
			// The bar takes the rating as the String from roundedNumber with argument 2, parsed
			// back into a float, while the text above uses argument 1. Float.parseFloat throws if
			// that String is not a plain decimal number.
			uiHospitalRatingBar.setRating(Float.parseFloat(DateHelper
					.roundedNumber(getHospital().getRating(), 2)));
			uiTxHospitalTotRating = (TextView) view
					.findViewById(R.id.tx_hospital_tot_rating);
			uiTxHospitalTotRating.setText("" + getHospital().getTotRating());
			uiIvTabComments = (ImageView) view
					.findViewById(R.id.hospital_tab_comments);
			uiIvTabInformations = (ImageView) view
					.findViewById(R.id.hospital_tab_informations);
			// Replaces this fragment in content_frame with a detail fragment for the same
			// hospital. Here the arguments are (fragment, saveHistory, replace), so this fragment
			// is also added to the host's history list.
			uiIvTabInformations.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HospitalDetailFragment hospitalDetailFragment = new HospitalDetailFragment();
					hospitalDetailFragment.setHospital(getHospital());
					goToFragment(hospitalDetailFragment, true, true);
				}
			});
			rlNewComment = (RelativeLayout) view.findViewById(R.id.bt_new_comment);
			rlNewComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The intent carries no extras; the hospital and distance reach
					// HospitalNewCommentActivity only through its static setters, so those are
					// called before startActivity.
					HospitalNewCommentActivity.setHospital(getHospital());
					HospitalNewCommentActivity.setDistance(getDistance());
					Intent i = new Intent(getActivity(), HospitalNewCommentActivity.class);			
					startActivity(i);
				}
			});
			lvHospitalComments = (ListView) view
					.findViewById(R.id.lv_hospital_comments);
			// The adapter keeps this same list object, so flipping a comment's flag through the
			// adapter's list changes the comment held by the Hospital too.
			List<HospitalComment> comments = getHospital().getComments();
			hospitalCommentsAdapter = new HospitalCommentsAdapter(getActivity(), comments);
			lvHospitalComments.setAdapter(hospitalCommentsAdapter);
			// Toggling the flag changes data, and notifying the adapter makes getView redraw the
			// row in its new state.
			lvHospitalComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the adapter's list directly, which matches because the list
					// has no header rows and the adapter shows every entry in order.
					HospitalComment hc = hospitalCommentsAdapter.mHospitalCommentsList.get(position);
					hc.setExpanded(!hc.isExpanded());
					hospitalCommentsAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * With replace false, the new fragment is added on top of this one instead of replacing it.
	 * Saving history casts the host to HospitalDetailActivity, so that flag needs that activity as
	 * host. Unlike HospitalDetailFragment.goToFragment, no back stack entry is added here.
	 */
	public void goToFragment(Fragment fragment, boolean saveHistory,
			boolean replace) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (replace) {
			fragmentTransaction.replace(R.id.content_frame, fragment);
		} else {
			fragmentTransaction.add(R.id.content_frame, fragment);
		}
		
		if(saveHistory)
			((HospitalDetailActivity) getActivity()).getFragmentsHistory()
				.add(this);
		fragmentTransaction.commit();

	}

	/** - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - **
	 ** 								HOSPITAL COMMENTS ADAPTER 						   **
	 ** - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - **/

	public class ViewHolder {
		/**
		 * Caches one row's child views so that a recycled row skips the findViewById lookups;
		 * getView stores it as the row's tag.
		 */
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvComment;
		LinearLayout llExpandableRatings;
		RatingBar ratingBarMaternity;
		RatingBar ratingBarNeonatology;
		RatingBar ratingBarPrivateObstretic;
		RatingBar ratingBarRoomingIn;
		RatingBar ratingBarReservedParking;
		RatingBar ratingBarAnesthetist_24h;
		TextView tvCommentRating;
	}
	/**
	 * Renders each comment row from mHospitalCommentsList, which is the list passed in and the one
	 * the fragment's click listener indexes.
	 */
	public class HospitalCommentsAdapter extends ArrayAdapter<HospitalComment>{

		Context mContext;
		List<HospitalComment> mHospitalCommentsList;

		public HospitalCommentsAdapter(Activity context,
				List<HospitalComment> objects) {
			// The resource id handed to ArrayAdapter is not used for rows, because getView
			// inflates item_list_hospital_comment itself.
			super(context, R.id.lv_hospital_comments, objects);
			mContext = context;
			mHospitalCommentsList = objects;
		}

		public HospitalCommentsAdapter(Context context, int textViewResourceId,
				List<HospitalComment> objects) {
			super(context, textViewResourceId, objects);
			this.mContext = context;
			this.mHospitalCommentsList = objects;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = null;
			HospitalComment hospitalComment = null;
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder = null;
			// A convertView is reused only when its tag is a ViewHolder; a missing view or any
			// other tag leads to a freshly inflated row.
			if (v != null && v.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) v.getTag();
			}
			if (holder == null) {
				// Inflated with no parent, so layout_ attributes on the row layout's root element
				// are not applied.
				v = inflater.inflate(R.layout.item_list_hospital_comment, null);
				// Layout Views
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
				holder.tvUsername = (TextView) v.findViewById(R.id.tv_username);
				holder.tvComment = (TextView) v.findViewById(R.id.tv_comment);
				holder.ratingBarMaternity = (RatingBar) v
						.findViewById(R.id.rating_bar_maternity);
				holder.ratingBarNeonatology = (RatingBar) v
						.findViewById(R.id.rating_bar_neonatology);
				holder.ratingBarPrivateObstretic = (RatingBar) v
						.findViewById(R.id.rating_bar_private_obstretic);
				holder.ratingBarRoomingIn = (RatingBar) v
						.findViewById(R.id.rating_bar_rooming_in);
				holder.ratingBarReservedParking = (RatingBar) v
						.findViewById(R.id.rating_bar_reserved_parking);
				holder.ratingBarAnesthetist_24h = (RatingBar) v
						.findViewById(R.id.rating_bar_anesthetist_24h);
				holder.tvCommentRating = (TextView) v
						.findViewById(R.id.tv_comment_rating);
				holder.llExpandableRatings = (LinearLayout) v.findViewById(R.id.ll_expandable_ratings);
				v.setTag(holder);
			} 
			view = v;
			// A null entry skips all binding, so the row keeps whatever a recycled view last
			// showed, or the layout defaults.
			hospitalComment = mHospitalCommentsList.get(position);
			if (hospitalComment != null) {
				// FILL HOSPITAL COMMENT VALUES
				// NAME AND SURNAME
				holder.tvUsername.setText(hospitalComment.getUserName() + " " +
						hospitalComment.getUserSurname());
				// COMMENT
				holder.tvComment.setText(hospitalComment.getUserComment());
				// RATINGS
				holder.ratingBarMaternity.setRating(Float.parseFloat(DateHelper
						.roundedNumber(hospitalComment.getRatingMaternity(), 2)));
				holder.ratingBarNeonatology.setRating(Float.parseFloat(DateHelper
						.roundedNumber(hospitalComment.getRatingNeonatology(), 2)));
				holder.ratingBarPrivateObstretic.setRating(Float.parseFloat(DateHelper
						.roundedNumber(hospitalComment.getRatingPrivateObstretic(), 2)));
				holder.ratingBarRoomingIn.setRating(Float.parseFloat(DateHelper
						.roundedNumber(hospitalComment.getRatingRoomingIn(), 2)));
				holder.ratingBarAnesthetist_24h.setRating(Float.parseFloat(DateHelper
						.roundedNumber(hospitalComment.getRatingAnesthetist24h(), 2)));
				holder.ratingBarReservedParking.setRating(Float.parseFloat(DateHelper
						.roundedNumber(hospitalComment.getRatingReservedParking(), 2)));
				// COMMENT RATING MEAN
				holder.tvCommentRating.setText(DateHelper
						.roundedNumber(hospitalComment.getUserAverage(), 2));
				// Expanded rows let the ratings panel wrap its content and allow the comment up to
				// 100 px. Collapsed rows set the panel height to 0 and cap the comment at 3 lines.
				// Both branches must set both values, or a recycled row keeps its old state.
				if(hospitalComment.isExpanded)
				{
					// Changing the height field alone does not relayout; setLayoutParams is called
					// again with the same object so the new height takes effect.
					ViewGroup.LayoutParams LayParams = holder.llExpandableRatings.getLayoutParams();
					LayParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					holder.llExpandableRatings.setLayoutParams(LayParams);
					holder.tvComment.setMaxHeight(100);
				}
				else
				{
					ViewGroup.LayoutParams LayParams = holder.llExpandableRatings.getLayoutParams();
					LayParams.height = 0;
					holder.llExpandableRatings.setLayoutParams(LayParams);
					holder.tvComment.setMaxLines(3);
				}
			}

			return view;

		}

	}

}
