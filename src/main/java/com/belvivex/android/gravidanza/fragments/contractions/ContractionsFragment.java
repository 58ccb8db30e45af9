/*
 * Runs a contraction timer screen. One button steps through a small state machine that starts and
 * ends contractions, each saved through the Contractions record, and the list below shows every
 * saved contraction with the interval between neighbours. State that must outlive the view lives
 * in static fields: the current contraction, the state, the formatted minutes and seconds, and the
 * interaction map, so a rebuilt view and the background timer read the same values. A
 * java.util.Timer ticks every 100 ms off the main thread, formats the running time and posts a
 * Runnable through a Handler so the TextViews change on the main thread. Every data change
 * rebuilds the flat row list from the DAO and sets a new ContractionsAdapter, and destroying the
 * view sends the collected start and end values as one analytics event.
 */
package com.belvivex.android.gravidanza.fragments.contractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.contractions.AskForHelpActivity;
import com.belvivex.android.gravidanza.activities.contractions.InfoContractionActivity;
import com.belvivex.android.gravidanza.model.db.dao.ContractionsDao;
import com.belvivex.android.gravidanza.model.db.vo.Contractions;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ContractionsFragment extends Fragment {

	ListView listViewContractionsGroup;
	ContractionsAdapter contractionsAdapter;

	TextView contractionStartText;
	TextView contractionMinutes;
	TextView contractionSeconds;
	LinearLayout contraction_measurement;
	LinearLayout contraction_info;
	ImageView bt_info;

	
	/**
	 * Shared by every instance and by the timer thread; null until a contraction is started, or
	 * until an open one is restored in onCreateView.
	 */
	public static Contractions currentContraction;
	/**
	 * Two-digit strings written by the timer task and read by myRunnable; they keep their last
	 * value across views.
	 */
	public static String minutes = "00";
	public static String seconds = "00";
	/**
	 * Holds one of the CONTRACTIONS_STATE_* values below and selects what the main button does
	 * next; it is static so it survives the view being rebuilt.
	 */
	public static int contractions_state = ContractionsFragment.CONTRACTIONS_STATE_INFO;
	
	ImageButton uiAskForHelp;
	RelativeLayout iniziaContrazione;
	
	public final static int CONTRACTIONS_STATE_INFO = 0;
	public final static int CONTRACTIONS_STATE_MEASUREMENT = 1;
	public final static int CONTRACTIONS_STATE_END_CONTRACTION = 2;
	public final static int CONTRACTIONS_STATE_STOP = 3;
	
	boolean contractionsDeleteMode = false;
	
	// Timer che aggiorna il cronometro tramite l'Handler
	Timer        contractionTimer = null;
	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
	 * fragment, which is the thread that touches the TextViews.
	 */
	Handler contractionTimerHandler = new Handler();
    /**
     * Period of the timer task in milliseconds; 100 ms gives ten refreshes per second for a
     * display that only shows whole seconds.
     */
    private  int delay_millisec = 100;
    
    
    /**
     * Returns the shared static state to its start: no current contraction, the INFO state, and
     * the interaction map emptied and set to null, so onDestroyView then takes its branch that
     * logs with no keys. Any exception is swallowed.
     */
    public static void reset(){
    	try{
	    	currentContraction = null;
	    	contractions_state = CONTRACTIONS_STATE_INFO;
	    	if (interactions!=null)
	    	{
	    		interactions.clear();
	    		interactions = null;
	    	}
    	}catch(Exception e){
    		
    	}
    }
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
    /**
     * Static map of analytics values keyed by action, replaced with a fresh HashMap on each
     * onCreateView. Within this file only "start" and "end" are put, so each new contraction
     * overwrites the previous values.
     */
    public static Map<String,String> interactions = new ConcurrentHashMap<String, String>();
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Flattens the map into two parallel comma-joined strings in the map's iteration order.
		// For example {start=100, end=160} gives keys "start,end" and values "100,160". An empty
		// or null map logs the event with no keys or values.
		if (interactions!=null && interactions.size()>0)
		{
			
			String chiave = "";
			String valore = "";
			
	    	Iterator<String> chiavi = interactions.keySet().iterator();
	        while(chiavi.hasNext()) 
	        {
	        	String key = chiavi.next(); 
	        	if (chiave.length()>0)
	        		chiave += ",";
	        	if (valore.length()>0)        		
	        		valore += ",";
	        	chiave += key;
	        	valore += interactions.get(key);
	        	
	        }
			
			Analytics.logEvent(getActivity(), "CONTRAZIONI", chiave,valore, null);
		}
		else
		{
			Analytics.logEvent(getActivity(), "CONTRAZIONI", null,null,null);		
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_contractions, container, false);
		
		// Init interactions 
		interactions = new HashMap<String, String>();
		
		listViewContractionsGroup = (ListView) view.findViewById(R.id.list_view_contractions_group);
		contractionsAdapter =  new ContractionsAdapter(getActivity(), R.id.list_view_contractions_group, getAllContractionsElementList());		
		listViewContractionsGroup.setAdapter(contractionsAdapter);		

		contractionStartText = (TextView) view.findViewById(R.id.bt_tx_contrazione);
		contractionMinutes = (TextView) view.findViewById(R.id.tx_minutes);
		contractionSeconds = (TextView) view.findViewById(R.id.tx_seconds);

		// The timer is created once per attachment and cancelled in onDetach, so a view rebuilt
		// while still attached reuses the running timer and does not start a second one.
		if (contractionTimer == null)
		{
			contractionTimer = new Timer();
			contractionTimer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() 
				{
					// Runs on the timer thread. In MEASUREMENT it formats the elapsed time so far
					// and posts a UI refresh. In any other state it only stores the finished
					// duration, padded the same way (7 becomes "07", 12 stays "12"), and posts
					// nothing.
					if (currentContraction!=null && currentContraction.getStart()>0)
					{

						if (contractions_state == CONTRACTIONS_STATE_MEASUREMENT)
						{
							minutes = (currentContraction.getCurrentMinutes()<10) ? "0"+currentContraction.getCurrentMinutes() : ""+currentContraction.getCurrentMinutes();
							seconds = (currentContraction.getCurrentSeconds()<10) ? "0"+currentContraction.getCurrentSeconds() : ""+currentContraction.getCurrentSeconds();

							updateContractionsTimer(minutes,seconds);
						}
						else
						{
							minutes = (currentContraction.getDurationMinutes()<10) ? "0"+currentContraction.getDurationMinutes() : ""+currentContraction.getDurationMinutes();
							seconds = (currentContraction.getDurationSecond()<10) ?  "0"+currentContraction.getDurationSecond(): ""+currentContraction.getDurationSecond();
						}
					}
				}
			}, 0L, delay_millisec);

		}

		contraction_measurement = (LinearLayout) view.findViewById(R.id.contractions_measurements);
		contraction_info = (LinearLayout) view.findViewById(R.id.contractions_info);
		showHideContractionArea();

		iniziaContrazione = (RelativeLayout) view.findViewById(R.id.bt_contrazione);

		// Ripristino lo stato dalle contrazioni salvate
		List<Contractions> contractions = ContractionsDao.loadAllContractions();
		// Restoring from storage: any saved contraction puts the screen in END_CONTRACTION, with
		// the measurement area shown and the list rebuilt. Element 0 is treated as the latest. If
		// it has no end time yet it is still open, so the state returns to MEASUREMENT and the
		// timer resumes on it.
		if (contractions!=null && contractions.size()>0)
		{
			// ciclo di contrazioni salvati.

			// Resetto contractions state
			contractions_state = CONTRACTIONS_STATE_END_CONTRACTION;
			showHideContractionArea();
			contractionsAdapter =  new ContractionsAdapter(getActivity(), R.id.list_view_contractions_group, getAllContractionsElementList());
			listViewContractionsGroup.setAdapter(contractionsAdapter);

			// Controllo se c'è una contrazione attiva
			if (contractions.get(0)!=null && !(contractions.get(0).getEnd()>0))
			{
				contractions_state = CONTRACTIONS_STATE_MEASUREMENT;
				contractionStartText.setText(getResources().getString(R.string.fine_contrazione));
				currentContraction = contractions.get(0);
			}
		}

		// Ascoltatore del bottone
		iniziaContrazione.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each press moves the state machine. INFO starts the first contraction and also
				// switches the layout, MEASUREMENT ends the open one, and END_CONTRACTION and STOP
				// both start another. The button label then shows the action the next press will
				// perform.
				switch (contractions_state) {

				case CONTRACTIONS_STATE_INFO :					

					contractions_state = CONTRACTIONS_STATE_MEASUREMENT;
					showHideContractionArea();
					contractionStartText.setText(getResources().getString(R.string.fine_contrazione));
					startNewContraction();					

					break;
				case CONTRACTIONS_STATE_MEASUREMENT :

					contractions_state = CONTRACTIONS_STATE_END_CONTRACTION;
					contractionStartText.setText(getResources().getString(R.string.inizia_contrazione));	
					
					endContraction();		
					break;
				case CONTRACTIONS_STATE_END_CONTRACTION :

					contractions_state = CONTRACTIONS_STATE_MEASUREMENT;
					contractionStartText.setText(getResources().getString(R.string.fine_contrazione));
					startNewContraction();

					break;
				case CONTRACTIONS_STATE_STOP :

					contractions_state = CONTRACTIONS_STATE_MEASUREMENT;
					contractionStartText.setText(getResources().getString(R.string.fine_contrazione));
					startNewContraction();					

					break;
				default:
					break;
				}
			}
		});

		// bottone ask for help
		uiAskForHelp = (ImageButton) view.findViewById(R.id.bt_askforhelp);
		uiAskForHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goTo(AskForHelpActivity.class);
			}
		});

		// Casts the host to MainActivity and navigates through its goTo, not through this
		// fragment's own.
		bt_info = (ImageView) view.findViewById(R.id.bt_info);
		bt_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				((MainActivity)getActivity()).goTo(InfoContractionActivity.class);
			}
		});
		return view;
	}


	/**
	 * Starts the given activity from the host. When saveCurrentActivity is false the host is cast
	 * to ActionBarActivity and finished, so going back does not return here.
	 */
	public void goTo(Class activity, boolean saveCurrentActivity){
		Intent myIntent = new Intent(getActivity(), activity);
		startActivity(myIntent);
		if (!saveCurrentActivity)
			((ActionBarActivity)getActivity()).finish();
	}


	@Override
	public void onResume() {		
		super.onResume();
		((MainActivity)getActivity()).setTitle(getActivity().getResources().getString(R.string.contractions));
		Analytics.logScreen("Contrazioni");
		loadMenu();
	}


	/**
	 * Hides all host menu items, then makes only menu_option_null visible.
	 */
	public void loadMenu(){
		((MainActivity)getActivity()).setMenuItemsNoVisibility();
		((MainActivity)getActivity()).setMenuItemVisibility(R.id.menu_option_null);
	}

	/**
	 * Keeps the host activity in the back stack.
	 */
	public void goTo(Class activity){
		goTo(activity, true);
	}


	// **************************
	// 		 Methods
	// **************************

	// Inizializza la contrazione
	public void startNewContraction()
	{
		// Timestamps come from DateHelper.date2TimeStamp, which removeElement treats as seconds.
		// The record is saved at once with no end, and onCreateView later recognises exactly that
		// as an open contraction.
		currentContraction = new Contractions();
		currentContraction.setStart(DateHelper.date2TimeStamp(new Date()));
		currentContraction.save();

		interactions.put("start", ""+currentContraction.getStart()); 
		// The list is rebuilt from storage, not appended to, so the new open row and its interval
		// to the previous contraction appear together.
		contractionsAdapter = new ContractionsAdapter(getActivity(), R.id.list_view_contractions_group, getAllContractionsElementList());
		listViewContractionsGroup.setAdapter(contractionsAdapter);		

	}
	
	/**
	 * Deletes the contractions of the calendar day that contains date. Formatting to day-only text
	 * and parsing it back drops the time and gives midnight, and tomorrow is that plus one
	 * calendar day. For 15:30 on some day, today is that day's 00:00 in seconds and tomorrow the
	 * next 00:00, usually 86400 seconds later.
	 */
	public void removeElement(Date date)
	{	
		// Resetto i secondi e i minuti return the timestamp at 00:00:00
		Date todayDate = DateHelper.textualDate2Date(DateHelper.date2TexualDate(date, DateHelper.ITALIAN_DATEFORMAT),DateHelper.ITALIAN_DATEFORMAT, null);
		long todayTimeStamp = DateHelper.date2TimeStamp(todayDate);

		// Calcolo il giorno dopo e me ne torno al timestamp
		Calendar tomorrow = new GregorianCalendar();
		// Timestamps are in seconds, so they are scaled to milliseconds for the Calendar and
		// scaled back afterwards.
		tomorrow.setTimeInMillis(todayTimeStamp*1000);
		tomorrow.add(Calendar.DATE, 1);

		long tomorrowTimeStamp = (long) Math.floor(tomorrow.getTimeInMillis()/1000);
		// Both bounds go to the where clause as string arguments: start before tomorrow's midnight
		// and the date column after today's midnight.
		Contractions.deleteAll(Contractions.class, "(start < ?) AND (date > ?)",""+tomorrowTimeStamp,""+todayTimeStamp);

		contractionsAdapter = new ContractionsAdapter(getActivity(), R.id.list_view_contractions_group, getAllContractionsElementList());		
		listViewContractionsGroup.setAdapter(contractionsAdapter);

	}

	/**
	 * Deletes one record, then rebuilds the whole list from storage so the interval rows are
	 * recomputed for the new neighbours.
	 */
	public void removeElement(Contractions contraction)
	{
		contraction.delete();

		contractionsAdapter = new ContractionsAdapter(getActivity(), R.id.list_view_contractions_group, getAllContractionsElementList());		
		listViewContractionsGroup.setAdapter(contractionsAdapter);
	}

	// Chiude la contrazione attiva e la salva su DB
	public void endContraction(){
			// Requires currentContraction to be non-null. The end time recorded here marks the row
			// as finished and enables its duration label.
			currentContraction.setEnd(DateHelper.date2TimeStamp(new Date()));

			interactions.put("end", ""+currentContraction.getEnd());
			currentContraction.save();

			contractionsAdapter = new ContractionsAdapter(getActivity(), R.id.list_view_contractions_group, getAllContractionsElementList());		
			listViewContractionsGroup.setAdapter(contractionsAdapter);
			
			
	}

	public void endContractionGroup(){
		
	}
	
	/**
	 * The parameters are not read. myRunnable shows the static minutes and seconds fields, which
	 * the timer task assigns just before calling this.
	 */
	public void updateContractionsTimer(String minutes, String seconds){
		contractionTimerHandler.post(myRunnable);
	}

	// Aggiorna il cronometro sul thread principale
	final Runnable myRunnable = new Runnable() 
	{
		public void run() {
			contractionMinutes.setText(minutes + "m");
			contractionSeconds.setText(seconds + "s");
		}
	}; 


	/**
	 * Swaps the vertical order of the two areas inside their RelativeLayout. In INFO the
	 * measurement area sits below the info area; in any other state the measurement area has no
	 * rule and the info area is placed below it.
	 */
	public void showHideContractionArea()
	{
		if (contractions_state == CONTRACTIONS_STATE_INFO)
		{
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			p.addRule(RelativeLayout.BELOW, R.id.contractions_info);
			contraction_measurement.setLayoutParams(p);
		}
		else
		{
			

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			try{
			contraction_measurement.setLayoutParams(p);
			}catch(Exception e){
				
			}
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			p1.addRule(RelativeLayout.BELOW, R.id.contractions_measurements);
			contraction_info.setLayoutParams(p1);
		}
	}



	// **************************
	// 	   Lista contrazioni 
	// **************************


	// Costruisco la lista delle contrazioni
	public List<ContractionsListElement> getAllContractionsElementList()
	{
		// Flattens stored contractions into rows: one group header, then each contraction followed
		// by an interval row to the next stored one, then the whole list reversed. With stored [A,
		// B, C] it builds [H, A, A-B, B, B-C, C] and returns [C, B-C, B, A-B, A, H]. Only one
		// header is made, dated from the start of the last stored contraction.
		List<ContractionsListElement> output = new ArrayList<ContractionsListElement>();

		List<Contractions> contractions = ContractionsDao.loadAllContractions();
		if (contractions!=null && contractions.size()>=1)
		{
			// Prima giornata
			String lastDate = DateHelper.date2TexualDate(DateHelper.timestamp2Date(contractions.get(contractions.size()-1).getStart()), DateHelper.ITALIAN_DATEFORMAT);
			output.add(new ContractionsListElement(lastDate));
						
			for (int i = 0; i<contractions.size(); i++)
			{				
				Contractions _c = contractions.get(i);

				// Creo l'elemento che andrà in output
				output.add(new ContractionsListElement(_c));

				// aggiungo offset
				if (i+1<contractions.size())
				{
					// setto l'elemento precedente
					_c.setPrevious(contractions.get(i+1));
					output.add(new ContractionsListElement(_c, _c.getPrevious()));
				}
			}

			output = reverseList(output);

		}

		return output;
	}

	// Reverse list
	static List<ContractionsListElement> reverseList(List<ContractionsListElement> elements)    
	{
		// Returns a new reversed list, except that null and lists shorter than two come back as
		// the same object.
		if (elements==null)
			return null;
		if (elements.size()<2)
			return elements;

		List<ContractionsListElement> contractions = new ArrayList<ContractionsListElement>();

		for (int i = elements.size()-1; i>=0; i--)
			contractions.add(elements.get(i));

		return contractions;
	}

	
	// **************************
	// 	 Lista contrazione item 
	// **************************

	// ContractionsListElement
	public class ContractionsListElement{

		// Constantes
		// Types 
		public final static int GROUP = 0;
		/**
		 * The type values 0, 1 and 2 also serve as adapter view types, so they must stay below
		 * getViewTypeCount.
		 */
		public final static int CONTRACTIONS = 1;
		public final static int OFFSET = 2;

		/**
		 * Gap in timestamp units (seconds) between the starts of the two contractions of an
		 * interval row, or -1 when either is missing.
		 */
		long offset = 0;
		Date date;

		String label1;
		String label2;

		int rowType;

		// Elemento sotto
		Contractions contraction_bottom;
		// Elemento in mezzo
		Contractions contraction;


		/**
		 * Contraction row: label1 is the start time, and label2 stays "-" until the contraction
		 * has an end, then shows its total duration. A null contraction leaves rowType at its
		 * default 0, which is GROUP.
		 */
		public ContractionsListElement (Contractions contraction){
			if (contraction!=null)
			{
				this.contraction = contraction;
				label1 = getActivity().getResources().getString(R.string.inizio)+ " "+ DateHelper.date2TexualDate(DateHelper.timestamp2Date(contraction.getStart()), DateHelper.TIMEFORMAT);
				label2 = "-";

				if (contraction.getEnd()>0)
					label2 = getActivity().getResources().getString(R.string.durata) + " "+ DateHelper.timeElapsed2TextualTime(contraction.getDurationTotSecond());

				rowType = CONTRACTIONS;
			}
		}
	
		/**
		 * Group header row: the text is parsed back into a Date, kept on the element, and turned
		 * into an extended day label.
		 */
		public ContractionsListElement (String textualDate){

			//Recupero la data per la parte di alert
			this.date = DateHelper.textualDate2Date(textualDate, DateHelper.ITALIAN_DATEFORMAT, null) ;
			
			String todayText = DateHelper.getTextualExtendedDate(getActivity(), DateHelper.date2TimeStamp(date));
			
			label1 = todayText;
			label2 = "";
			rowType = GROUP;
		}

		/**
		 * Interval row. Starts at 1000 and 700 give an offset of 300, shown as elapsed text; a
		 * zero or negative gap, or a missing start, shows "-".
		 */
		public ContractionsListElement (Contractions top_contraction, Contractions contraction_bottom){

			if (top_contraction!=null && top_contraction.getStart() >0 && contraction_bottom!=null && contraction_bottom.getStart()>0)
				offset = top_contraction.getStart() - contraction_bottom.getStart();
			else
				offset = -1;

			this.contraction = top_contraction;
			this.contraction_bottom = contraction_bottom;

			label1 = ((offset > 0) ? DateHelper.timeElapsed2TextualTime(getActivity(), offset, 2, true) : "-");
			label2 = " ";

			rowType = OFFSET;				
		}



		// Costruttore generico
		public ContractionsListElement (int rowType, String label, String label2,Contractions top_contraction,Contractions contraction_bottom){
			// Takes the type and labels as given; nothing is derived from the contractions.
			this.rowType = rowType;
			this.label1 = label;
			this.label2 = label2;

			contraction = top_contraction;
			this.contraction_bottom = contraction_bottom;
		}
	}



	// **************************
	// 	 	 Adapter	
	// **************************

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	/**
	 * Caches the views of the shared row layout. That layout holds all three containers, so a
	 * recycled view of any type can show any row by toggling visibility. The stored rowType is not
	 * read when binding.
	 */
	static class ViewHolder {

		// Types 
		int rowType;
		//Gruppo
		LinearLayout containerGroup;
		TextView groupDate;

		// Contrazione
		LinearLayout containerContraction;
		RelativeLayout btContractionCancel;
		TextView contractionStart;
		TextView contractionDuration;

		LinearLayout containerOffset;
		TextView contractionOffset;		
	}


	@Override
	public void onDetach() {
		// Cancelling and clearing the timer lets the next onCreateView create a fresh one; without
		// this the task would keep running after the fragment leaves.
		if (contractionTimer!=null)
		{
			contractionTimer.cancel();
			contractionTimer = null;
		}
		super.onDetach();
	}
	
	public class ContractionsAdapter extends ArrayAdapter<ContractionsListElement>{


		public ContractionsAdapter(Activity context, List<ContractionsListElement> list){
			super(context, R.layout.item_list_contractions_all, list);
		}

		@Override
		public int getViewTypeCount() {
			// Matches the three row types; getItemViewType returns rowType, which lies within 0 to
			// 2.
			return 3;
		}

		@Override
		public int getItemViewType (int position) {
			return getItem(position).rowType;			
		}


		public ContractionsAdapter(Context context, int textViewResourceId,List<ContractionsListElement> contractionsList) {
			super(context, textViewResourceId, contractionsList);
		}

		/**
		 * Refreshes in place from storage; the rest of the fragment replaces the adapter instead.
		 */
		public void refresh() {
			this.clear();
			this.addAll(getAllContractionsElementList());
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
			final ContractionsListElement currentElement = getItem(position);

			ViewHolder viewHolder = null;
			// A convert view is reused only when it carries a ViewHolder tag. Otherwise the row
			// layout is inflated and its views are looked up once.
			if (convertView != null && convertView.getTag() instanceof ViewHolder)
				viewHolder = (ViewHolder) convertView.getTag();



			if (viewHolder == null) {
				convertView = inflater.inflate(R.layout.item_list_contractions_all, null);

				viewHolder = new ViewHolder();

				// Group
				viewHolder.groupDate = (TextView)convertView.findViewById(R.id.tx_contractionsgroup_date);
				
				// Offset
				viewHolder.contractionOffset = (TextView)convertView.findViewById(R.id.tx_contractions_offset);
				viewHolder.containerOffset = (LinearLayout)convertView.findViewById(R.id.item_list_contractions_offset_container);
				
				// Contrazione
				viewHolder.contractionStart = (TextView)convertView.findViewById(R.id.tx_contraction_start);
				viewHolder.contractionDuration = (TextView)convertView.findViewById(R.id.tx_contraction_duration);
				viewHolder.containerContraction = (LinearLayout)convertView.findViewById(R.id.item_list_contractions_container);
				viewHolder.btContractionCancel = (RelativeLayout)convertView.findViewById(R.id.bt_contraction_cancel);
				
				viewHolder.rowType = currentElement.rowType;
				viewHolder.containerGroup = (LinearLayout) convertView.findViewById(R.id.group_container);

				convertView.setTag(viewHolder);
			}


			switch (getItem(position).rowType) {
			case ContractionsListElement.GROUP :

				// Commuto la visibilità
				viewHolder.containerGroup.setVisibility(View.VISIBLE);
				viewHolder.containerOffset.setVisibility(View.GONE);
				viewHolder.containerContraction.setVisibility(View.GONE);
				viewHolder.groupDate.setText(getItem(position).label1);

				break;
			case ContractionsListElement.CONTRACTIONS:

				// Commuto la visibilità
				viewHolder.containerGroup.setVisibility(View.GONE);
				viewHolder.containerOffset.setVisibility(View.GONE);
				viewHolder.containerContraction.setVisibility(View.VISIBLE);
				viewHolder.contractionStart.setText(getItem(position).label1);
				viewHolder.contractionDuration.setText(getItem(position).label2);
					
				// Conferma prima di cancellare la contrazione
				viewHolder.btContractionCancel.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {


						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
								case DialogInterface.BUTTON_POSITIVE:


									// Reads all stored contractions when the user confirms, and
									// deletes nothing when none are stored.
									List<Contractions> contractions = Contractions.listAll(Contractions.class);

									if (contractions!=null && contractions.size()>0)
									{
										// When the only stored contraction, or the open one, is
										// deleted while measuring, it is ended first so the state
										// leaves MEASUREMENT before the row is deleted.
										if ((contractions.size()<2 || !(currentElement.contraction.getEnd()>0)) && contractions_state == CONTRACTIONS_STATE_MEASUREMENT)
										{
											
											contractions_state = CONTRACTIONS_STATE_END_CONTRACTION;
											contractionStartText.setText(getResources().getString(R.string.inizia_contrazione));	
											
											endContraction();							
										}
										
										removeElement(currentElement.contraction);
									}

									break;

								case DialogInterface.BUTTON_NEGATIVE:
									//No button clicked
									break;
								}
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getActivity().getResources().getString(R.string.message_contraction_cancel)).setPositiveButton(getActivity().getResources().getString(R.string.yes), dialogClickListener)
						.setNegativeButton(getActivity().getResources().getString(R.string.no), dialogClickListener).show();
					}
				});
					
				// Backgrounds are set in both branches because recycled views keep the previous
				// row's colour; only finished contractions in alarm turn purple.
				if ( getItem(position)!=null && getItem(position).contraction !=null && getItem(position).contraction.getEnd() > 0 && getItem(position).contraction.isInAlarm()){
					viewHolder.containerContraction.setBackgroundResource(R.color.purple);
				}
				else{
					viewHolder.containerContraction.setBackgroundResource(R.color.background_gray);
				}

				break;
			case ContractionsListElement.OFFSET:

				// Commuto la visibilità
				viewHolder.containerGroup.setVisibility(View.GONE);
				viewHolder.containerOffset.setVisibility(View.VISIBLE);
				viewHolder.containerContraction.setVisibility(View.GONE);

				viewHolder.contractionOffset.setText(getItem(position).label1);

				viewHolder.containerOffset = (LinearLayout)convertView.findViewById(R.id.item_list_contractions_offset_container);

				// An interval row is highlighted when either of its two contractions is in alarm.
				boolean isAlert = false;

				// Colorare lo sfondo in caso di allarme
				if ( getItem(position)!=null && getItem(position).contraction !=null){
					isAlert = getItem(position).contraction.isInAlarm();
				}
				
				if (getItem(position)!=null && getItem(position).contraction_bottom!=null)
				{
					isAlert = isAlert ?  true : getItem(position).contraction_bottom.isInAlarm();
				}

				if (isAlert)
					viewHolder.containerOffset.setBackgroundResource(R.color.purple);
				else
					viewHolder.containerOffset.setBackgroundResource(R.color.background_gray);

				break;
			default:
				break;
			}

			return convertView;
		}
	}



}
