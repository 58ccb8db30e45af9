/*
 * Collects a free-text comment and six star ratings for the hospital handed in through the static
 * setters, and stores them as a HospitalComment. saveComment then folds the ratings' mean into the
 * hospital's running average and count and saves the hospital. onCreate reads both static fields,
 * so setHospital and setDistance must be called before this screen starts. The save button saves
 * the comment first and then closes the screen.
 */
package com.belvivex.android.gravidanza.activities.hospital;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.db.vo.HospitalComment;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

/**
 * A comment on a hospital with the six ratings of the comment rows; their mean is the comment's
 * rating. The hospital and its distance are handed in through the static setters.
 */
public class HospitalNewCommentActivity extends BaseActivity {

	/**
	 * Static, so the value is shared by every instance and stays as last set until a setter
	 * replaces it.
	 */
	static Hospital hospital;
	static double distance;

	public static void setHospital(Hospital hospital) {
		HospitalNewCommentActivity.hospital = hospital;
	}

	public static void setDistance(double distance) {
		HospitalNewCommentActivity.distance = distance;
	}

	EditText in_comment;
	RatingBar[] ratingBars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_hospital_new_comment);
		setTitle(getResources().getString(R.string.hospital_new_comment_title));
		Analytics.logScreen("Nuovo commento ospedale");

		((TextView) findViewById(R.id.hospital_name)).setText(hospital.getCompanyName());
		((TextView) findViewById(R.id.hospital_distance)).setText(DateHelper.roundedNumber(distance, 1) + " Km");
		in_comment = (EditText) findViewById(R.id.in_hospital_comment);
		// The order here is the index contract with saveComment: indexes 0 to 5 go to maternity,
		// neonatology, private obstetric, rooming-in, parking and anesthetist, so reordering bars
		// swaps stored ratings.
		ratingBars = new RatingBar[] {
				(RatingBar) findViewById(R.id.rating_bar_maternity),
				(RatingBar) findViewById(R.id.rating_bar_neonatology),
				(RatingBar) findViewById(R.id.rating_bar_private_obstretic),
				(RatingBar) findViewById(R.id.rating_bar_rooming_in),
				(RatingBar) findViewById(R.id.rating_bar_reserved_parking),
				(RatingBar) findViewById(R.id.rating_bar_anesthetist_24h)};

		Button bt_save = (Button) findViewById(R.id.bt_hospital_comment_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveComment();
				finish();
			}
		});
	}

	/**
	 * Kept with the hospital's code and the user's name; the hospital's list shows it at once, and
	 * its mean joins the hospital's rating and count.
	 */
	public void saveComment() {
		HospitalComment comment = new HospitalComment();
		comment.setHospitalCode(hospital.getCode());
		// With no current user, the comment is saved with no user code or name.
		User user = UserDao.getCurrentUser();
		if (user != null) {
			comment.setUserCode(user.getCode());
			comment.setUserName(user.getNome());
			comment.setUserSurname(user.getCognome());
		}
		comment.setUserComment(in_comment.getText().toString());
		comment.setRatingMaternity(ratingBars[0].getRating());
		comment.setRatingNeonatology(ratingBars[1].getRating());
		comment.setRatingPrivateObstretic(ratingBars[2].getRating());
		comment.setRatingRoomingIn(ratingBars[3].getRating());
		comment.setRatingReservedParking(ratingBars[4].getRating());
		comment.setRatingAnesthetist24h(ratingBars[5].getRating());
		// The mean counts every bar, including ones left at zero stars. For example 5, 4, 3, 5, 0
		// and 1 sum to 18, and 18 / 6 gives 3.0.
		double sum = 0;
		for (RatingBar ratingBar : ratingBars) {
			sum += ratingBar.getRating();
		}
		comment.setUserAverage(sum / ratingBars.length);
		comment.save();
		hospital.getComments().add(comment);
		// The new mean enters the running average with the old count as weight, so this must run
		// before the count grows. For example 4.0 over 3 ratings plus 3.0 gives (12 + 3) / 4 =
		// 3.75. With no earlier rating, both getters read 0 and the result is the comment's mean.
		hospital.setRating((hospital.getRating() * hospital.getTotRating() + comment.getUserAverage()) / (hospital.getTotRating() + 1));
		hospital.setTotRating(hospital.getTotRating() + 1);
		// Persists the new rating and count. The comment itself was already saved above.
		hospital.save();
		// Passing this as context also sends the event to the server's analytics log.
		Analytics.logEvent(this, "OSPEDALI", "commento", hospital.getCompanyName(), null);
	}
}
