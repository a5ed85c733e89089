/*
 * Shows a computed route as a list of its stops, with a summary header giving date, time, duration
 * and zones. The caller must assign route and summary before the view is created. If either is
 * null, the bare layout is returned with no list content. The stop rows come from
 * LineSectorAdapter.
 */
package com.dalbelia.metrovalencia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.Route;
import com.dalbelia.metrovalencia.card.SearchRequest;

public final class RouteResultsFragment extends Fragment {
	
	/**
	 * Both fields are package-visible and set from outside. Nothing here restores them from
	 * savedInstanceState.
	 */
	Route route;
	SearchRequest summary;
	
	public RouteResultsFragment() {
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.route_results, container, false);

        if ((route == null) || (summary == null))
        	return rootView;
        
        ListView listView = (android.widget.ListView)rootView.findViewById(R.id.listViewStations);
        LineSectorAdapter lineSectorAdapter = new LineSectorAdapter(getActivity(), route);
        
        View header = inflater.inflate(R.layout.listheader_route_results, listView, false);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);
        listView.setAdapter(lineSectorAdapter);
        lineSectorAdapter.notifyDataSetChanged();
        
        TextView textDate = (TextView)header.findViewById(R.id.textViewDateValue);
        TextView textDuration = (TextView)header.findViewById(R.id.textViewDurationValue);
        TextView textZones = (TextView)header.findViewById(R.id.textViewZonesValue);

        textDate.setText(" "+summary.getDateString()+" "+summary.getTimeString());
        textDuration.setText(" "+route.duration+" min");
        
        String zonesText = "";
        // Each zone is followed by a space, so zones 1 and 2 display as " 1 2 ".
        for (int i = 0; i < route.zones.length; i++){
        	zonesText += route.zones[i]+" ";
        }
        textZones.setText(" "+zonesText);
        
		return rootView;
	}
}
