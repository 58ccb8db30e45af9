/*
 * Shows the request of the doubt held by the hosting DetailsDoubtActivity and lists that doubt's
 * responses below it. onCreateView fills the request text and then calls loadUI to build the
 * response list. For the user's own doubt, loadUI appends one blank DoubtResponse so the adapter
 * can draw a final row naming whom the user would ask. The adapter reuses rows through ViewHolder
 * tags and decides for each position whether to show response HTML or that block. onResume logs a
 * detail event, with the doubt's title when a doubt is set.
 */
package com.belvivex.android.gravidanza.fragments.doubt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.doubt.DetailsDoubtActivity;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.db.vo.DoubtResponse;
import com.belvivex.android.gravidanza.model.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

public class DetailsDoubtFragment extends Fragment {

	View view;
	ListView uiLvDoubtsResponses;
	TextView tv_doubt_request;
	RelativeLayout uiRlIWouldAsk;
	
	@Override
	public void onResume() {
		super.onResume();
		// The doubt comes from the activity and may be null, so its title is read only when one is
		// set.
		if(((DetailsDoubtActivity)getActivity()).getDoubt()!=null)
			Analytics.logEvent(getActivity(), "DUBBI", "dettaglio",((DetailsDoubtActivity)getActivity()).getDoubt().getTitle(), null);
		else
			Analytics.logEvent(getActivity(), "DUBBI", "dettaglio",null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater
				.inflate(R.layout.fragment_doubt_details, container, false);
		
		tv_doubt_request = (TextView) view.findViewById(R.id.tv_doubt_request);
        // Any exception while reading the request, such as no doubt being set, is swallowed and
        // the text view keeps its layout content.
        try
        {
        	tv_doubt_request.setText(((DetailsDoubtActivity) getActivity()).getDoubt().getRequest());	
        }catch(Exception e){}
        

		loadUI();

		return view;
	}

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void loadUI() {
		

		// Starts as an empty list so that the adapter gets a list even without a doubt; when there
		// is a doubt its own response list takes over, and that list may be null.
		List<DoubtResponse> doubtReponses = new ArrayList<>();
		if (((DetailsDoubtActivity) getActivity()).getDoubt() != null) {
			doubtReponses = ((DetailsDoubtActivity) getActivity()).getDoubt()
					.getDoubtResponses();
		}
		
		if(((DetailsDoubtActivity)getActivity()).getDoubt() != null
				&& ((DetailsDoubtActivity)getActivity()).getDoubt().isMyDoubt()){
			
			// Extra last row for the "I would ask" section
			if (doubtReponses == null) {
				doubtReponses = new ArrayList<>();
			}
			// The blank placeholder is the last item; getView finds it by position getCount()-1,
			// not by its content.
			doubtReponses.add(new DoubtResponse(""));

		}
		
		uiLvDoubtsResponses = (ListView) view
				.findViewById(R.id.lv_doubts_response);

		uiLvDoubtsResponses.setAdapter(new DoubtResponseAdapter(getActivity(),
				doubtReponses));

	}

	private class DoubtResponseAdapter extends ArrayAdapter<DoubtResponse> {

		Context mContext;

		List<DoubtResponse> responses;
		
		/**
		 * Read once when the adapter is created, from the same activity that supplied the list.
		 */
		Doubt doubt = ((DetailsDoubtActivity) getActivity()).getDoubt();

		public DoubtResponseAdapter(Context context,
				List<DoubtResponse> responses) {
			super(context, R.id.lv_doubts_response, responses);
			mContext = context;
			this.responses = responses;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			DoubtResponse doubtResponse = getItem(position);

			ViewHolder viewHolder = null;
			// A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row
			// is inflated and tagged so later calls skip the findViewById lookups.
			if (convertView != null
					&& (convertView.getTag() instanceof ViewHolder))
				viewHolder = (ViewHolder) convertView.getTag();

			if (viewHolder == null) {
				convertView = inflater.inflate(
						R.layout.item_list_doubt_response, null);

				viewHolder = new ViewHolder();
				viewHolder.txResponse = (TextView) convertView
						.findViewById(R.id.tv_doubt_response);
				
				viewHolder.rlIWouldAsk = (RelativeLayout) convertView
						.findViewById(R.id.rl_iwouldask);
				
				viewHolder.txIWouldAsk = (TextView) convertView
						.findViewById(R.id.tv_iwouldask);
				
				convertView.setTag(viewHolder);

			}
			
			
			
			// Both branches set the text and visibility of every view because a recycled row may
			// last have shown the other kind of row.
			if(doubt.isMyDoubt() && ((position == getCount()-1))) {
				viewHolder.txResponse.setText("");
				viewHolder.txResponse.setVisibility(View.VISIBLE);
				viewHolder.rlIWouldAsk.setVisibility(View.VISIBLE);
				
				// Falls back to index 0 when the responder value is null or outside the array,
				// e.g. responders 5 with a 3-entry array shows entry 0.
				Integer responderIndex = 0;
				String[] array = getActivity().getResources().getStringArray(R.array.doubt_responders_array);
				if(doubt.getResponders()!=null && doubt.getResponders()>=0 && doubt.getResponders()<array.length)
					responderIndex = doubt.getResponders();
				
				String responder = array[responderIndex];
			
				viewHolder.txIWouldAsk.setText(responder);
			}
			else{
				// The response text is parsed as HTML, so its tags render as formatting.
				viewHolder.txResponse.setText(Html.fromHtml(doubtResponse
						.getResponse()));
				viewHolder.txResponse.setVisibility(View.VISIBLE);
				viewHolder.rlIWouldAsk.setVisibility(View.GONE);
			}
				
			
			return convertView;
		}

	}

	/**
	 * Holds one row's looked-up child views and is stored as that row's tag.
	 */
	private class ViewHolder {

		TextView txResponse;
        TextView txIWouldAsk;
        RelativeLayout rlIWouldAsk;

	}
}
