// Stand-in for Google Maps' SupportMapFragment (the served maps library is AndroidX-only and has no
// getMap()): a support-v4 Fragment whose view is the plain map of GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		return map.getView();
	}

	@Override
	public void onDestroyView() {
		if (map != null) {
			map.release();
			map = null;
		}
		super.onDestroyView();
	}

	/** Null until the fragment has its view, as with the real fragment. */
	public GoogleMap getMap() {
		return map;
	}
}
