/*
 * Builds the home screen for a pregnancy: a wheel whose three buttons switch a two-line message,
 * an optional info bar, a bottom bar with the latest mood and weight, and a replaceable photo.
 * onCreateView only binds views, and onResume does the work each time the screen returns. onResume
 * reads PregnancyWheel state and several DAOs, then calls loadBottomBar, which also refreshes the
 * static photo path that onResume checks afterwards. Navigation goes through the hosting
 * MainActivity, so every click handler expects the fragment to be attached to one. Two static
 * fields, realPathPicture and infoBarElement, hold state at class level rather than per instance.
 */
package com.belvivex.android.gravidanza.fragments.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.calendar.CalendarNewNoteActivity;
import com.belvivex.android.gravidanza.activities.graphs.FirstAccessBalanceActivity;
import com.belvivex.android.gravidanza.activities.graphs.NewMeasurementBalanceActivity;
import com.belvivex.android.gravidanza.fragments.DiaryFragment;
import com.belvivex.android.gravidanza.fragments.calendar.CalendarFragment;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.dao.InformationBarElementDao;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.NoteDao;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;
import com.belvivex.android.gravidanza.model.db.vo.InformationBarElement;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.RealPathUtil;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.belvivex.android.gravidanza.model.wheel.WheelMessage;

import java.util.List;

public class HomeFragment extends Fragment {
	
	/**
	 * Path of the custom pregnancy photo. loadBottomBar copies it from InternalSettingsDao on
	 * every resume, and the reset option in the photo dialog sets it to null. onResume shows the
	 * photo only when the path is non-null and non-empty.
	 */
	public static String realPathPicture = null;
	
	/**
	 * Info bar entry fetched in onResume. Its click handler reads this field at click time, not
	 * when the handler is attached, so it acts on whichever element was fetched last.
	 */
	public static InformationBarElement infoBarElement;
	public ImageButton btDuration;
	public ImageButton btBirthday;
	public ImageButton btCountDown;
	
	/**
	 * These are the same views as btDuration, btCountDown and btBirthday, bound from the same ids,
	 * and the focus handlers use them: 01 is duration, 02 countdown, 03 birthday.
	 */
	ImageButton btWheel01;
	ImageButton btWheel02;
	ImageButton btWheel03;
	
	TextView txHomeMessageRow1;
	TextView txHomeMessageRow2;
	
	public ImageView wheelCurrentMonth;
	public ImageView childIcon;
    public ImageView wheelCircle;
	
	/**
	 * Index passed to WheelMessage.getHomeMessage: 0 for duration, 1 for countdown, 2 for
	 * birthday. It survives across resumes until a wheel button takes focus.
	 */
	public int wheelMessageDisplayed = 0;
	
	public PregnancyWheel currentPregnancyWheel;
	
	TextView txMultiplicator;
    RelativeLayout rlMultiplicationContainer;

    
    ImageView last_post_image;
    ImageView pregnancy_photo;
    ImageView actual_weight_image;
    ImageButton button_change_image;
    
    TextView current_weight;
    
    LinearLayout current_weight_area;
    
    ImageView status_image;
    
    RelativeLayout infoBarContainer;
    TextView infoBarContainerText;
    
    RelativeLayout fascia_scarica_neonato;
    LinearLayout fascia_bottoni;
    ImageButton scarica_app_neonato;

	/**
	 * Creates the wheel on the first call and returns the same object afterwards, so onResume
	 * reuses one PregnancyWheel for the fragment's lifetime.
	 */
	public PregnancyWheel getPregnancyWheel() {
		if (currentPregnancyWheel == null) {
			currentPregnancyWheel = new PregnancyWheel();
		}
		return currentPregnancyWheel;
	}
	// Load fragment
	public static HomeFragment newInstance() {
		// Takes no arguments; all content is read in onResume.
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}
	public HomeFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only binds views; content and listeners are set in onResume, which relies on these
		// fields having been assigned here first.
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		
		txMultiplicator = (TextView) view.findViewById(R.id.multiplicator);
        rlMultiplicationContainer = (RelativeLayout) view.findViewById(R.id.multiplicator_container);
		
		childIcon = (ImageView) view.findViewById(R.id.wheel_child_icon);
		wheelCircle = (ImageView) view.findViewById(R.id.wheel_circle);
		btDuration = (ImageButton) view.findViewById(R.id.wheel_bt_duration);
		btBirthday = (ImageButton) view.findViewById(R.id.wheel_bt_birthday);
		btCountDown = (ImageButton) view.findViewById(R.id.wheel_bt_countdown);
		
		wheelCurrentMonth = (ImageView) view.findViewById(R.id.wheel_current_month);
		
		txHomeMessageRow1 = (TextView) view.findViewById(R.id.home_message_row1);
		txHomeMessageRow2 = (TextView) view.findViewById(R.id.home_message_row2);
		
		// These reuse the ids of the duration, countdown and birthday buttons, so each pair of
		// fields points at one view.
		btWheel01 = (ImageButton) view.findViewById(R.id.wheel_bt_duration);
		btWheel02 = (ImageButton) view.findViewById(R.id.wheel_bt_countdown);
		btWheel03 = (ImageButton) view.findViewById(R.id.wheel_bt_birthday);
		
		infoBarContainer = (RelativeLayout) view.findViewById(R.id.home_answer);
		infoBarContainerText = (TextView) view.findViewById(R.id.home_answer_text);
		
		status_image = (ImageView) view.findViewById(R.id.status_image);
		
		current_weight_area = (LinearLayout) view.findViewById(R.id.current_weight_area);
		
		current_weight = (TextView) view.findViewById(R.id.current_weight);
		
		actual_weight_image = (ImageView) view.findViewById(R.id.actual_weight_image);
		
		last_post_image = (ImageView) view.findViewById(R.id.last_post_image);
		
		fascia_bottoni = (LinearLayout) view.findViewById(R.id.fascia_bottoni);
		
		fascia_scarica_neonato = (RelativeLayout) view.findViewById(R.id.fascia_scarica_neonato);
		
		scarica_app_neonato = (ImageButton) view.findViewById(R.id.scarica_app_neonato);
		
		pregnancy_photo = (ImageView) view.findViewById(R.id.pregnancy_photo);
		
		// Both start hidden; onResume decides whether the photo is shown.
		pregnancy_photo.setVisibility(View.GONE);
		rlMultiplicationContainer.setVisibility(View.GONE);
		
		button_change_image = (ImageButton) view.findViewById(R.id.button_change_image);
		
		return view;		
	}
	
	/**
	 * Fills the bottom bar from the newest note and balance measurement and wires clicks that open
	 * the note editor, the weight screens or the diary. It finally reloads realPathPicture, which
	 * onResume relies on after this call.
	 */
	public void loadBottomBar() {
		
		// Only a non-null current value above zero counts as an ongoing pregnancy; otherwise every
		// listener set below does nothing when clicked.
		boolean isCurrentPregancy =  (PregnancyWheel.getCurrentPregnancy().getCurrent() != null && PregnancyWheel.getCurrentPregnancy().getCurrent() > 0);
		
		// Either may be null when nothing has been saved, and both cases are handled below.
		final Note note = NoteDao.getLastNote();
		final BalanceMeasurement measurement = BalanceMeasurementDao.getLastMeasurement();
		
		// Default face, kept when there is no note, no mood, or a mood outside 0 to 5.
		status_image.setImageResource(R.drawable.umore_0_home);
		if (note != null && note.getMood() != null) {
			switch (note.getMood()) {
				case 0:
					status_image.setImageResource(R.drawable.umore_0_home);
					break;
				case 1:
					status_image.setImageResource(R.drawable.umore_1_home);
					break;
				case 2:
					status_image.setImageResource(R.drawable.umore_2_home);
					break;
				case 3:
					status_image.setImageResource(R.drawable.umore_3_home);
					break;
				case 4:
					status_image.setImageResource(R.drawable.umore_4_home);
					break;
				case 5:
					status_image.setImageResource(R.drawable.umore_5_home);
					break;
			}
		}
		
		// Copied to a final local so the anonymous listeners can capture it.
		final boolean isCurrent = isCurrentPregancy;

		
		status_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCurrent) {
					// When a note exists, the static timestamp on the note screen is cleared
					// before the screen opens.
					if (note != null) {
						CalendarNewNoteActivity._timestamp = null;
					}
					((MainActivity) getActivity()).goTo(CalendarNewNoteActivity.class);
				}
			}
		});
		
		// A weight is shown only when the measurement exists and its weight is above zero. Zero or
		// null falls back to the placeholder image, which opens the first-access weight screen
		// instead.
		if (measurement != null && measurement.getWeight() != null && measurement.getWeight() > 0) {
			current_weight_area.setVisibility(View.VISIBLE);
			actual_weight_image.setVisibility(View.GONE);
			
			current_weight.setText(measurement.getWeight() + " Kg");
			
			current_weight_area.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCurrent) {
						// The measurement is handed to the target activity through its static
						// field before navigating.
						NewMeasurementBalanceActivity.balanceMeasurement = measurement;
						((MainActivity) getActivity()).goTo(NewMeasurementBalanceActivity.class);
					}
				}
			});
		} else {
			current_weight_area.setVisibility(View.GONE);
			actual_weight_image.setVisibility(View.VISIBLE);
			
			actual_weight_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCurrent) {
						((MainActivity) getActivity()).goTo(FirstAccessBalanceActivity.class);
					}
				}
			});
		}
		
		last_post_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCurrent) {
					((MainActivity) getActivity()).goTo(new DiaryFragment(), true);
				}
			}
		});
		
		// onResume checks this value right after calling this method, so it must be set here.
		realPathPicture = InternalSettingsDao.getPregnancyImageUrl();
	}
	
	/**
	 * Rebuilds the whole screen on each resume: wheel icons and message, info bar, bottom bar,
	 * analytics, the after-birth strip and the photo, then the menu.
	 */
	public void onResume() {
		
		super.onResume();
		
		// Set title of the activity
		((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.oggi));

		Analytics.logScreen("Home");
		
    	currentPregnancyWheel = getPregnancyWheel();

    	
    	// Called before getElement below, on every resume.
    	InformationBarElementDao.reset();

    	// Default strips, switched later if a birth date is set.
    	fascia_bottoni.setVisibility(View.VISIBLE);
    	fascia_scarica_neonato.setVisibility(View.GONE);
    	
    	// Multipli
    	if (PregnancyWheel.getChildren() != null && PregnancyWheel.getCurrentPregnancy().getChildNum() > 1) {
    		rlMultiplicationContainer.setVisibility(View.GONE);
    		txMultiplicator.setText("x"+PregnancyWheel.getCurrentPregnancy().getChildNum());
    		if (PregnancyWheel.getCurrentPregnancy().getChildNum() == 2 && PregnancyWheel.getCurrentPregnancy().getCumulateSex() == PregnancyChildren.SEX_MIXED) {
    			rlMultiplicationContainer.setVisibility(View.GONE);
    		}
    		
    	} else {
    		rlMultiplicationContainer.setVisibility(View.GONE);
    	}
    	
    	rlMultiplicationContainer.setVisibility(View.GONE);
    	
    	// image di sfondo
    	childIcon.setImageResource(currentPregnancyWheel.getChildIconId());
    	wheelCurrentMonth.setImageResource(currentPregnancyWheel.getMonthIconId());
    	
    	// icone dei bottoni in base al sesso
    	int sex = currentPregnancyWheel.getCumulate_sex();
    	// Sex value 2 picks the "_w" drawables, 1 the "_m" ones, and anything else the "_x" set.
    	// The same value colors the info bar after a birth below.
    	switch(sex) {
    		case 2:
    			btCountDown.setImageResource(R.drawable.wheel_bt_countdown_w);
    			btDuration.setImageResource(R.drawable.wheel_bt_duration_w);
    			btBirthday.setImageResource(R.drawable.wheel_bt_birthday_w);
    			wheelCircle.setImageResource(R.drawable.wheel_bt_circle_w);
    			break;
    		case 1:
    			btCountDown.setImageResource(R.drawable.wheel_bt_countdown_m);
    			btDuration.setImageResource(R.drawable.wheel_bt_duration_m);
    			btBirthday.setImageResource(R.drawable.wheel_bt_birthday_m);
    			wheelCircle.setImageResource(R.drawable.wheel_bt_circle_m);
    	        break;
    	    default:
    	    	btCountDown.setImageResource(R.drawable.wheel_bt_countdown_x);
    			btDuration.setImageResource(R.drawable.wheel_bt_duration_x);
    			btBirthday.setImageResource(R.drawable.wheel_bt_birthday_x);
    			wheelCircle.setImageResource(R.drawable.wheel_bt_circle_x);
    	}
    	
    	// scelta del primo messaggio da mettere in home
    	String[] rowsMessage = WheelMessage.getHomeMessage(getActivity(), wheelMessageDisplayed);
    	// The returned array must hold at least two rows.
    	txHomeMessageRow1.setText(rowsMessage[0]);
    	txHomeMessageRow2.setText(rowsMessage[1]);
    	
    	// duration
    	btWheel01.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    	    public void onFocusChange(View v, boolean hasFocus) {
    	    	if(hasFocus) {
		    		wheelMessageDisplayed = 0;
	    			HomeFragment.this.btWheel02.clearFocus();
		    		HomeFragment.this.btWheel03.clearFocus();
		    		String[] rowsMessage = WheelMessage.getHomeMessage(getActivity(), wheelMessageDisplayed);
			    	txHomeMessageRow1.setText(rowsMessage[0]);
			    	txHomeMessageRow2.setText(rowsMessage[1]);

			    	Analytics.logEvent("Home gg gravidanza", "tappo icona a sx");
		    	}
    	    }
    	});

    	//  countdown
    	btWheel02.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    	    public void onFocusChange(View v, boolean hasFocus) {
    	    	if(hasFocus) {
		    		wheelMessageDisplayed = 1;
	    			HomeFragment.this.btWheel01.clearFocus();
		    		HomeFragment.this.btWheel03.clearFocus();
		    		String[] rowsMessage = WheelMessage.getHomeMessage(getActivity(), wheelMessageDisplayed);
			    	txHomeMessageRow1.setText(rowsMessage[0]);
			    	txHomeMessageRow2.setText(rowsMessage[1]);

					Analytics.logEvent("Home -gg data parto", "tappo icona centrale");
		    	}
    	    }
    	});

    	//  birthday
    	btWheel03.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    	    public void onFocusChange(View v, boolean hasFocus) {
    	    	if(hasFocus) {
		    		wheelMessageDisplayed = 2;
	    			HomeFragment.this.btWheel01.clearFocus();
		    		HomeFragment.this.btWheel02.clearFocus();
		    		String[] rowsMessage = WheelMessage.getHomeMessage(getActivity(), wheelMessageDisplayed);
			    	txHomeMessageRow1.setText(rowsMessage[0]);
			    	txHomeMessageRow2.setText(rowsMessage[1]);

					Analytics.logEvent("Data Parto", "tappo icona dx");
		    	}
    	    }
    	});
    	
    	// set focus alla prima bolla (DURATION)
    	btWheel01.requestFocus();
		
    	infoBarElement = InformationBarElementDao.getElement();
    	
    	// With no element the bar is made INVISIBLE, which keeps its layout space.
    	if (infoBarElement == null) {
    		infoBarContainer.setVisibility(View.INVISIBLE);
    	} else {
    		infoBarContainer.setVisibility(View.VISIBLE);
    		infoBarContainerText.setText(infoBarElement.getMessage(getActivity()));
    		infoBarContainer.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// When both targets are set, the activity target wins over the fragment
    				// target.
    				if (infoBarElement.getActivity() != null) {
    					((MainActivity) getActivity()).goTo(infoBarElement.getActivity());
    				} else if (infoBarElement.getFragment() != null) {
    					
    					((MainActivity) getActivity()).setMenuItemsNoVisibility();
    					
    			        // Before switching fragment, the first CalendarFragment found in the
    			        // manager is removed in this transaction. If none is found, the empty
    			        // transaction is still committed.
    			        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    			        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    			        
    			        // cerca di capire se vado dal calendario
    			        CalendarFragment oldFrag = null;
    			        List<Fragment> fragments = fragmentManager.getFragments() ;
    			        if (fragments != null && fragments.size() > 0) {
    			            for(Fragment f : fragments) {
    			                if(f instanceof CalendarFragment) {
        			            	try {
        			            		oldFrag = (CalendarFragment) f;									
        			            	} catch (Exception e) { }
        			            	break;
    			                }
    			            }
    			        }
    			        
    			        if(oldFrag != null) {
    						fragmentTransaction.remove(oldFrag);
    		    			fragmentTransaction.commit();
    					} else {
	    			        fragmentTransaction.commit();
    					}
    					
		    			((MainActivity) getActivity()).goTo(infoBarElement.getFragment(), true);
    				}
    			}
    		});
    	}
    	
    	// Resets to the placeholder; loadBottomBar shows the weight area again when a positive
    	// weight exists.
    	current_weight_area.setVisibility(View.GONE);
    	actual_weight_image.setVisibility(View.VISIBLE);
    	
    	// Must run before the photo check below, since it reloads realPathPicture.
    	loadBottomBar();
    	
    	// Positive days go to analytics as text, so 45 becomes "45"; null or zero sends null
    	// instead.
    	Integer elapsedDays = PregnancyWheel.getElapsedDays();
    	if (elapsedDays != null && elapsedDays > 0) {
    		Analytics.logEvent(getActivity(), "HOME", elapsedDays+"", null, null);
    	} else {
    		Analytics.logEvent(getActivity(), "HOME", null, null, null);
    	}
    	
    	// Neutral background, replaced below only when a birth date is set.
    	infoBarContainer.setBackgroundResource(R.color.gray_week_days);
    	
    	// A positive birth date swaps the button strip for the download strip, using INVISIBLE so
    	// the old strip keeps its space. It also colors the info bar by sex: 1 and 2 each have
    	// their own color, and other values share one.
    	if (PregnancyWheel.getCurrentPregnancy() != null && 
    			PregnancyWheel.getCurrentPregnancy().getBirthDate() != null && 
    			PregnancyWheel.getCurrentPregnancy().getBirthDate() > 0 ) {

    		fascia_bottoni.setVisibility(View.INVISIBLE);
    		fascia_scarica_neonato.setVisibility(View.VISIBLE);
	    	
    		// The strip and its button both open the same address through an ACTION_VIEW intent.
    		fascia_scarica_neonato.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent i = new Intent(Intent.ACTION_VIEW);
	    			i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.belvivex.neonato"));
	    			startActivity(i);
    			}
    		});
	    	
    		scarica_app_neonato.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
	    			Intent i = new Intent(Intent.ACTION_VIEW);
	    			i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.belvivex.neonato"));
	    			startActivity(i);
    			}
    		});
	    	
	    	switch (sex) {
		    	case 1:
		    		infoBarContainer.setBackgroundResource(R.color.menu_item_pregnancy_m);
		    		break;
		    	case 2:
		    		infoBarContainer.setBackgroundResource(R.color.menu_item_pregnancy_f);
		    		break;
		    	default:
		    		infoBarContainer.setBackgroundResource(R.color.menu_item_pregnancy_x);
		    		break;
	    	}
    	}    	
    	
		// An empty stored path fails the length check and counts as no photo, so the reset option
		// below keeps the photo hidden on later resumes.
		if (realPathPicture != null && realPathPicture.length() > 0) {
			// Loads the picture into the view through RealPathUtil, passing 250 as given.
			RealPathUtil.setImageSourceFromUri(getActivity(), pregnancy_photo, realPathPicture, 250);
			pregnancy_photo.setVisibility(View.VISIBLE);
			rlMultiplicationContainer.setVisibility(View.GONE);
		} else {
			pregnancy_photo.setVisibility(View.GONE);
			rlMultiplicationContainer.setVisibility(View.GONE);
		}
		
		// Opens a three-choice dialog: take a photo or load one from the gallery, both delegated
		// to MainActivity, or reset to the default picture.
		button_change_image.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v)
            {
            	Analytics.logEvent("Home Foto", "Home Foto");
            	
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getResources().getString(R.string.vuoi_caricare_un_immagine_personalizzata));
				builder.setNegativeButton(R.string.button_scatta_una_foto, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						scattaUnaFoto();
					}
				});
				builder.setNeutralButton(R.string.button_reimposta_originale, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Clears both the stored setting and the static copy, and hides the photo
						// at once instead of waiting for a resume.
						InternalSettingsDao.setPregnancyImageUrl("");
						realPathPicture = null;
                		pregnancy_photo.setVisibility(View.GONE);
                		rlMultiplicationContainer.setVisibility(View.GONE);
					}
				});
				builder.setPositiveButton(R.string.button_carica_da_gallery, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						caricaFotoDaGallery();
					}
				});
				AlertDialog dialog = builder.create();
		        dialog.show();
            }
        });

				
		// Runs last, after all the views above are set.
		loadMenu();
	}
	
	public void onAttach(Activity a) {
		super.onAttach(a);
	}

	/**
	 * Hides every menu item, shows only menu_option_null and redraws the menu; the cast needs a
	 * MainActivity host.
	 */
	public void loadMenu() {			
		((MainActivity) getActivity()).setMenuItemsNoVisibility();
		((MainActivity) getActivity()).setMenuItemVisibility(R.id.menu_option_null);
		((MainActivity) getActivity()).redrawMenu();
	}

	/**
	 * Delegates to the host activity.
	 */
	public void scattaUnaFoto() {
		((MainActivity) getActivity()).scattaUnaFoto();
	}
	
	public void caricaFotoDaGallery(){
		((MainActivity) getActivity()).caricaFotoDaGallery();
	}
}
