/*
 * Shows the advice text for one pregnancy week, split into five collapsible sections, and lets the
 * user step between weeks 1 and 41. onCreateView inflates the layout, sets currentWeek from the
 * elapsed pregnancy time, binds the views and wires the prev/next buttons. onResume binds the
 * views again, fills the sections and installs a horizontal-swipe listener. Buttons and swipes
 * both go through scrollToNext/scrollToPrev, which change currentWeek and then redraw the week
 * header and all sections. The view must be inflated before loadUiElements runs, and
 * loadUiElements must run before drawSections or addListener, because they use the fields it
 * binds.
 */
package com.belvivex.android.gravidanza.fragments.advice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.model.db.dao.AdviceDao;
import com.belvivex.android.gravidanza.model.db.vo.Advice;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.HashMap;
import java.util.List;

/**
 * Displays the advice sections for the selected pregnancy week.
 * 
 */
public class AdviceFragment extends Fragment {

	/**
	 * Highest week that can be shown. scrollToNext stops here, the Next button is hidden at this
	 * week, and getCurrentPregnancyWeek clamps to the same 41.
	 */
	private static final int PAGE_LENGHT = 41;
	public static HashMap<Integer, Boolean> menuItemsVisibility = null;
	public Menu menu;
	public CharSequence mTitle;
	public CharSequence mDrawerTitle;
	View view;
	ScrollView content;
	/**
	 * One-based week number. The value 0 means unset and is turned into 1 by getCurrentWeek.
	 */
	public int currentWeek;
	LinearLayout scroll_view_children;
	/**
	 * X position saved on ACTION_DOWN and compared with the X of ACTION_UP to detect a swipe.
	 */
	float lastGridLayoutX;
	/**
	 * Minimum horizontal travel, in event coordinates, before a swipe changes the week. Movement
	 * of 60 or less in either direction is ignored.
	 */
	int swipe_offset = 60;
	/**
	 * Groups 01 to 05 hold section indexes 0 to 4 as passed to AdviceDao.
	 */
	LinearLayout adviceGroup01,adviceGroup02,adviceGroup03,adviceGroup04,adviceGroup05;
	
	LinearLayout adviceGroup01_children,adviceGroup02_children,adviceGroup03_children,adviceGroup04_children,adviceGroup05_children;
	
	TextView adviceGroup01_label,adviceGroup02_label,adviceGroup03_label,adviceGroup04_label,adviceGroup05_label;
	
	TextView adviceGroup01_children_textelement,adviceGroup02_children_textelement,adviceGroup03_children_textelement,adviceGroup04_children_textelement,adviceGroup05_children_textelement;
	
	ImageView adviceGroup01_expansion,adviceGroup02_expansion,adviceGroup03_expansion,adviceGroup04_expansion,adviceGroup05_expansion;

	/**
	 * Start expanded and are flipped only by the expansion buttons. drawSections never resets
	 * them, so a collapsed section stays collapsed after the week changes.
	 */
	boolean adviceGroup01_expanded = true;
	boolean adviceGroup02_expanded = true;
	boolean adviceGroup03_expanded = true;
	boolean adviceGroup04_expanded = true;
	boolean adviceGroup05_expanded = true;

	public AdviceFragment() {
	}
 
	private ImageButton uiIvWeekPrev;
	private ImageButton uiIvWeekNext;
	private TextView uiTxWeekName;
 
	/**
	 * Writes the field as a side effect, so after the first call currentWeek is never 0.
	 */
	public int getCurrentWeek() {
		if (currentWeek == 0)
			currentWeek = 1;

		return currentWeek;
	}

	/**
	 * No range check; scrollToNext and scrollToPrev keep the value within 1..PAGE_LENGHT.
	 */
	public void setCurrentWeek(int value) {
		currentWeek = value;
	}
	List<List<Advice>> advices;
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		loadMenu();

		view = inflater.inflate(R.layout.fragment_advice, container, false);
		
		// Recomputed each time the view is created, so a week picked earlier by swiping is
		// replaced by the current pregnancy week.
		setCurrentWeek(getCurrentPregnancyWeek());
		scroll_view_children = (LinearLayout) view
				.findViewById(R.id.scroll_view_children);
		content = (ScrollView) view.findViewById(R.id.content);

		mTitle = mDrawerTitle = getResources().getString(R.string.title_activity_advice);
		advices = AdviceDao.getAdvices(currentWeek);
		
		((MainActivity) getActivity()).setTitle(getActivity().getResources()
				.getString(R.string.title_activity_advice));
		
		
		// Needs the inflated view; it also draws the week header and logs the week screen.
		loadUiElements();
		// Must follow loadUiElements, which assigns the two buttons used here.
		addListener();
		return view;
	}
	
	
	
	/**
	 * For section indexes 0..4 it queries AdviceDao with the current week and the index. A null or
	 * empty result hides the whole group. Otherwise the advice texts are joined as HTML, the label
	 * is taken from the advice_section_title array at that index, and a toggle listener is
	 * attached; that array therefore needs at least five entries. Each call replaces the earlier
	 * click listeners. Icon and child visibility are not re-applied, so they keep whatever state
	 * the last click left.
	 */
	public void drawSections(){
		//section 1
		int currentSection = 0;
		// Starts empty. Sections 2 to 5 must reset it, or the previous section's text would carry
		// over.
		String messages = "";
		List<Advice> adviceSection01 = AdviceDao.getAdvices(currentWeek,currentSection);		
		if(adviceSection01!=null && adviceSection01.size()>0){
			adviceGroup01.setVisibility(LinearLayout.VISIBLE);
			
			for(Advice adv : adviceSection01){
				// The separator goes only between items. For texts "A" and "B" the result is "A<br
				// />B". An empty first text adds no separator.
				if(messages.length() > 0){
					messages+="<br />";
				}
				messages+=adv.getText();
			}
			adviceGroup01_children_textelement.setText(Html.fromHtml(messages));
			// The label index equals currentSection, 0 here.
			String[] tmpLabels = this.getActivity().getResources().getStringArray(R.array.advice_section_title);
			adviceGroup01_label.setText(tmpLabels[currentSection]);
			
			//current section expanded to true by default
			adviceGroup01_expansion.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					// A click on an expanded section shows the expand icon and hides only the
					// children container; the label row stays visible.
					if(adviceGroup01_expanded){
						adviceGroup01_expanded = false;
						adviceGroup01_expansion.setImageResource(R.drawable.btn_advice_expand_states);
						adviceGroup01_children.setVisibility(LinearLayout.GONE);
												
					}else{
						adviceGroup01_expanded = true;
						adviceGroup01_expansion.setImageResource(R.drawable.btn_advice_collapse_states);
						adviceGroup01_children.setVisibility(LinearLayout.VISIBLE);
						
					}
				}
			});
			
		}else{
			// GONE removes the whole group, label included, from the layout.
			adviceGroup01.setVisibility(LinearLayout.GONE);
		}
		
		
		//section 2
		currentSection++;
		// Section index 1. Same steps as section 1, but messages is cleared first.
		List<Advice> adviceSection02 = AdviceDao.getAdvices(currentWeek,currentSection);
		if(adviceSection02!=null && adviceSection02.size()>0){
			adviceGroup02.setVisibility(LinearLayout.VISIBLE);
			// Clears the text left over from section 1.
			messages = "";
			for(Advice adv : adviceSection02){
				if(messages.length() > 0){
					messages+="<br />";
				}
				messages+=adv.getText();
			}
			adviceGroup02_children_textelement.setText(Html.fromHtml(messages));
			String[] tmpLabels = this.getActivity().getResources().getStringArray(R.array.advice_section_title);
			adviceGroup02_label.setText(tmpLabels[currentSection]);
			
			adviceGroup02_expansion.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					if(adviceGroup02_expanded){
						adviceGroup02_expanded = false;
						adviceGroup02_expansion.setImageResource(R.drawable.btn_advice_expand_states);
						adviceGroup02_children.setVisibility(LinearLayout.GONE);
												
					}else{
						adviceGroup02_expanded = true;
						adviceGroup02_expansion.setImageResource(R.drawable.btn_advice_collapse_states);
						adviceGroup02_children.setVisibility(LinearLayout.VISIBLE);
						
					}
				}
			});
			
		}else{
			adviceGroup02.setVisibility(LinearLayout.GONE);
		}
		
		
	
		
		
		//section 3
		currentSection++;
		// Section index 2. The label is set before the text is built; the order does not change
		// the result.
		List<Advice> adviceSection03 = AdviceDao.getAdvices(currentWeek,currentSection);
		if(adviceSection03!=null && adviceSection03.size()>0){
			adviceGroup03.setVisibility(LinearLayout.VISIBLE);
			String[] tmpLabels = this.getActivity().getResources().getStringArray(R.array.advice_section_title);
			adviceGroup03_label.setText(tmpLabels[currentSection]);
			
			
			messages = "";
			for(Advice adv : adviceSection03){
				if(messages.length() > 0){
					messages+="<br />";
				}
				messages+=adv.getText();
			}
			adviceGroup03_children_textelement.setText(Html.fromHtml(messages));
			adviceGroup03_expansion.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					if(adviceGroup03_expanded){
						adviceGroup03_expanded = false;
						adviceGroup03_expansion.setImageResource(R.drawable.btn_advice_expand_states);
						adviceGroup03_children.setVisibility(LinearLayout.GONE);
												
					}else{
						adviceGroup03_expanded = true;
						adviceGroup03_expansion.setImageResource(R.drawable.btn_advice_collapse_states);
						adviceGroup03_children.setVisibility(LinearLayout.VISIBLE);
						
					}
				}
			});
			
		}else{
			adviceGroup03.setVisibility(LinearLayout.GONE);
		}
		
		//section 4
		currentSection++;
		// Section index 3, same handling as the sections before it.
		List<Advice> adviceSection04 = AdviceDao.getAdvices(currentWeek,currentSection);
		if(adviceSection04!=null && adviceSection04.size()>0){
			adviceGroup04.setVisibility(LinearLayout.VISIBLE);
			messages = "";
			for(Advice adv : adviceSection04){
				if(messages.length() > 0){
					messages+="<br />";
				}
				messages+=adv.getText();
			}
			adviceGroup04_children_textelement.setText(Html.fromHtml(messages));
			String[] tmpLabels = this.getActivity().getResources().getStringArray(R.array.advice_section_title);
			adviceGroup04_label.setText(tmpLabels[currentSection]);
			
			adviceGroup04_expansion.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					if(adviceGroup04_expanded){
						adviceGroup04_expanded = false;
						adviceGroup04_expansion.setImageResource(R.drawable.btn_advice_expand_states);
						adviceGroup04_children.setVisibility(LinearLayout.GONE);
					}else{
						adviceGroup04_expanded = true;
						adviceGroup04_expansion.setImageResource(R.drawable.btn_advice_collapse_states);
						adviceGroup04_children.setVisibility(LinearLayout.VISIBLE);
					}
				}
			});
			
		}else{
			adviceGroup04.setVisibility(LinearLayout.GONE);
		}
		
		//section 5
		currentSection++;
		// Section index 4, the last one; the advice_section_title array is read at index 4.
		List<Advice> adviceSection05 = AdviceDao.getAdvices(currentWeek,currentSection);
		if(adviceSection05!=null && adviceSection05.size()>0){
			adviceGroup05.setVisibility(LinearLayout.VISIBLE);
			messages = "";
			for(Advice adv : adviceSection05){
				if(messages.length() > 0){
					messages+="<br />";
				}
				messages+=adv.getText();
			}
			adviceGroup05_children_textelement.setText(Html.fromHtml(messages));
			
			String[] tmpLabels = this.getActivity().getResources().getStringArray(R.array.advice_section_title);
			adviceGroup05_label.setText(tmpLabels[currentSection]);
			
			adviceGroup05_expansion.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					if(adviceGroup05_expanded){
						adviceGroup05_expanded = false;
						adviceGroup05_expansion.setImageResource(R.drawable.btn_advice_expand_states);
						adviceGroup05_children.setVisibility(LinearLayout.GONE);
												
					}else{
						adviceGroup05_expanded = true;
						adviceGroup05_expansion.setImageResource(R.drawable.btn_advice_collapse_states);
						adviceGroup05_children.setVisibility(LinearLayout.VISIBLE);
						
					}
				}
			});
		}else{
			adviceGroup05.setVisibility(LinearLayout.GONE);
		}

	}

	/**
	 * Runs after onCreateView and again whenever the fragment comes back. This is where the
	 * sections are first filled, because onCreateView does not call drawSections.
	 */
	@Override
	public void onResume() {
		super.onResume();	
		Analytics.logScreen("Consigli");
		((BaseActivity) getActivity()).setTitle(getActivity().getResources()
				.getString(R.string.menu_consigli));
		loadMenu();
		// Binds the views again and refreshes the header for currentWeek, which swipes may have
		// changed since creation.
		loadUiElements();
		drawSections();

		// Asks the ScrollView's parents not to intercept touch events.
		content.requestDisallowInterceptTouchEvent(true);

		// horizontal swipes change the displayed week
		scroll_view_children.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// The masked action drops pointer-index bits, so the cases below also match
				// multi-touch events.
				int action = MotionEventCompat.getActionMasked(event);

				switch (action) {
				case (MotionEvent.ACTION_DOWN):
					lastGridLayoutX = event.getX();
					break;
				case (MotionEvent.ACTION_MOVE):
					float currentXPosition = lastGridLayoutX - event.getX();
					break;
				case (MotionEvent.ACTION_UP):

					// dx is positive when the finger moved left. For a press at 300 and a release
					// at 200, dx is 100 and is above 60, so the next week is shown. For a release
					// at 380, dx is -80 and is below -60, so the previous week is shown.
					float dx = lastGridLayoutX - event.getX();
					if (dx > swipe_offset) {
						// swipe to left
						scrollToNext();

					} else
					if (dx < swipe_offset * -1) {
						// swipe to right
						scrollToPrev();
					}
					break;
				case (MotionEvent.ACTION_CANCEL):
					break;
				case (MotionEvent.ACTION_OUTSIDE):
					break;
				default:
					break;

				}

				// Returning true marks every event as handled by this listener, so the view's own
				// touch handling does not run.
				return true;

			}

		});

		((MainActivity)getActivity()).redrawMenu();
	}

	/**
	 * Casts the host to MainActivity, so any other host activity throws ClassCastException.
	 */
	public void loadMenu() {
		// Hide all menu options we don't need in this fragment
		((MainActivity) getActivity()).setMenuItemsNoVisibility();
		((MainActivity) getActivity()).setMenuItemVisibility(
				R.id.menu_option_null);
	}

	/**
	 * Looks up every view from the inflated layout and stores it in the fields used by
	 * drawSections and the listeners. The header is redrawn at the start, so each call also logs
	 * the week screen.
	 */
	private void loadUiElements() {
		uiIvWeekPrev = (ImageButton) view.findViewById(R.id.iv_week_prev);
		uiIvWeekNext = (ImageButton) view.findViewById(R.id.iv_week_next);
		uiTxWeekName = (TextView) view.findViewById(R.id.tx_week_name);

		// Draws the header before the section views are bound. It only needs the three header
		// views found just above.
		drawUiScroller(uiIvWeekPrev, uiIvWeekNext, uiTxWeekName, getResources()
				.getString(R.string.week));
		
		//section 0
		adviceGroup01 = (LinearLayout) view	.findViewById(R.id.advice_group_01);
		
		//section 1
		adviceGroup02 = (LinearLayout) view	.findViewById(R.id.advice_group_02);
		
		//section 2
		adviceGroup03 = (LinearLayout) view	.findViewById(R.id.advice_group_03);
		
		//section 3
		adviceGroup04 = (LinearLayout) view	.findViewById(R.id.advice_group_04);
		
		//section 4
		adviceGroup05 = (LinearLayout) view	.findViewById(R.id.advice_group_05);
		
		//expand_buttons
		adviceGroup01_expansion = (ImageView) view.findViewById(R.id.iv_advice_group_expand_01);
		adviceGroup01_children = (LinearLayout) view.findViewById(R.id.lv_advice_group_01);
		
		adviceGroup02_expansion = (ImageView) view.findViewById(R.id.iv_advice_group_expand_02);
		adviceGroup02_children = (LinearLayout) view.findViewById(R.id.lv_advice_group_02);
		
		adviceGroup03_expansion = (ImageView) view.findViewById(R.id.iv_advice_group_expand_03);
		adviceGroup03_children = (LinearLayout) view.findViewById(R.id.lv_advice_group_03);
		
		
		adviceGroup04_expansion = (ImageView) view.findViewById(R.id.iv_advice_group_expand_04);
		adviceGroup04_children = (LinearLayout) view.findViewById(R.id.lv_advice_group_04);
		
		
		adviceGroup05_expansion = (ImageView) view.findViewById(R.id.iv_advice_group_expand_05);
		adviceGroup05_children = (LinearLayout) view.findViewById(R.id.lv_advice_group_05);
		
		
		//labels
		adviceGroup01_label = (TextView) view.findViewById(R.id.tx_advice_group_01);
		
		adviceGroup02_label = (TextView) view.findViewById(R.id.tx_advice_group_02);
		adviceGroup03_label = (TextView) view.findViewById(R.id.tx_advice_group_03);
		adviceGroup04_label = (TextView) view.findViewById(R.id.tx_advice_group_04);
		adviceGroup05_label = (TextView) view.findViewById(R.id.tx_advice_group_05);
		
		//elements
		adviceGroup01_children_textelement = (TextView) view.findViewById(R.id.tv_advice_item_text_01);
		adviceGroup02_children_textelement = (TextView) view.findViewById(R.id.tv_advice_item_text_02);
		adviceGroup03_children_textelement = (TextView) view.findViewById(R.id.tv_advice_item_text_03);
		adviceGroup04_children_textelement = (TextView) view.findViewById(R.id.tv_advice_item_text_04);
		adviceGroup05_children_textelement = (TextView) view.findViewById(R.id.tv_advice_item_text_05);
		
	}

	/**
	 * Updates the week header: arrow visibility, label text and a screen log. INVISIBLE keeps the
	 * arrows' space, so the label does not shift. A null label view skips both the text and the
	 * log.
	 */
	private void drawUiScroller(View prevView, View nextView,
			TextView viewCurrentPage, String aliasPage) {

		// Week 1 has no previous week.
		if (getCurrentWeek() < 2) {
			prevView.setVisibility(View.INVISIBLE);
		} else
			prevView.setVisibility(View.VISIBLE);

		if (getCurrentWeek() >= PAGE_LENGHT) {
			nextView.setVisibility(View.INVISIBLE);
		} else
			nextView.setVisibility(View.VISIBLE);

		if (viewCurrentPage != null) {
			int currentPageDisplayed = getCurrentWeek();
			viewCurrentPage.setText(currentPageDisplayed + "° " + aliasPage);
			// Weeks above 40 share one log name: week 41 is logged as "Settimana 40+", while week
			// 12 is logged as "Settimana 12".
			if(currentPageDisplayed > 40){
				Analytics.logScreen("Settimana 40+");
			}else{
				Analytics.logScreen("Settimana " + currentPageDisplayed);
			}
		}

	}

	/**
	 * At week 41 nothing happens, not even a redraw. At week 40 the week becomes 41 and the Next
	 * arrow is hidden.
	 */
	public void scrollToNext() {
		// next
		if (getCurrentWeek() < PAGE_LENGHT) {

			setCurrentWeek(getCurrentWeek() + 1);

			drawUiScroller(uiIvWeekPrev, uiIvWeekNext, uiTxWeekName,
					getResources().getString(R.string.week));
			drawSections();

		}
	}

	/**
	 * Unlike scrollToNext, at week 1 this still redraws the header and sections without changing
	 * the week.
	 */
	public void scrollToPrev() {

		// prev
		if (getCurrentWeek() > 1) {
			
			setCurrentWeek(getCurrentWeek() - 1);

			drawUiScroller(uiIvWeekPrev, uiIvWeekNext, uiTxWeekName,
					getResources().getString(R.string.week));

			drawSections();
			
		} else {

			// Reached only at week 1; the header is redrawn for week 1 and the Prev arrow is
			// hidden again.
			drawUiScroller(uiIvWeekPrev, uiIvWeekNext, uiTxWeekName,
					getResources().getString(R.string.week));

			drawSections();
		}
	}

	/**
	 * The arrow buttons call the same methods as the swipe gestures, so both share the range
	 * limits.
	 */
	private void addListener() {

		uiIvWeekPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				scrollToPrev();
			}

		});

		uiIvWeekNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				scrollToNext();
			}

		});

	}

	

	

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Turns elapsed pregnancy seconds into a one-based week number. It takes the week count from
	 * DateHelper, subtracts that many weeks' worth of seconds (604800 per week), converts the rest
	 * to days, and counts any remaining whole day as the next week. For example, 10 weeks with 3
	 * days left gives 11.
	 */
	public int getCurrentPregnancyWeek() {
		long totPregnancySeconds = PregnancyWheel.getElapsedSeconds();
		long weeks = DateHelper.seconds2Week(totPregnancySeconds);
		// Kept in long, so days * 24 * 60 * 60 does not overflow int for large elapsed times.
		long days = 7 * weeks;
		long daysleft = DateHelper.seconds2Days(totPregnancySeconds
				- (days * 24 * 60 * 60));

		// a started week counts as the next one
		if (daysleft > 0)
			weeks++;

		// The clamp matches the 1..PAGE_LENGHT range used by the scroller: 45 becomes 41, and 0 or
		// a negative count becomes 1.
		if (weeks > 41)
			weeks = 41;
		if (weeks < 1)
			weeks = 1;

		// After clamping, the value fits in an int without loss.
		return (int) weeks;
	}
	
}
