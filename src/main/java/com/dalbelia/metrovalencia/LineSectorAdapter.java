/*
 * Renders each stop of a Route as a list row: the first stop is the departure, the last is the
 * arrival, and every stop in between is a transfer. The adapter's items are the route's stops,
 * while times and line colours come from route.segments, where segment i runs from stop i to stop
 * i+1. A route with n stops therefore needs at least n-1 segments. Each row colours two bars,
 * above and below the stop, one per adjoining segment, and fills a title, an arrival time and an
 * onward direction with its departure time.
 */
package com.dalbelia.metrovalencia;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.Route;
import com.dalbelia.metrovalencia.card.Station2;
import com.dalbelia.metrovalencia.card.Trip;

public final class LineSectorAdapter extends ArrayAdapter<Station2> {
	
	/**
	 * Kept because getView reads the segments by row position, which the stop list alone does not
	 * carry.
	 */
	private Route route;
	
	public LineSectorAdapter(Context context, Route pathItems) {
		// The stop list drives getCount and getItem, and the segments are indexed by those same
		// positions.
		super(context, R.layout.linesector_item, pathItems.getStops());
		route = pathItems;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		Resources rsrc = getContext().getApplicationContext().getResources();
		String textTitle;
		String textHeader;
        // Inflate only when there is no recycled row to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.linesector_item, parent, false);
        }

        TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
        TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
        TextView textView3 = (TextView) convertView.findViewById(R.id.textView3);
        View line1 = convertView.findViewById(R.id.line1);
        View line2 = convertView.findViewById(R.id.line2);
        // A recycled row may have hidden one of the times.
        textView2.setVisibility(View.VISIBLE);
        textView3.setVisibility(View.VISIBLE);
        
        // Example: with stops A, B, C and segments AB, BC, row 0 departs A on AB, row 1 arrives at
        // B on AB and leaves on BC, and row 2 arrives at C from BC. A one-stop list matches this
        // first branch and shows as a departure.
        if (position == 0)  {
        	//Departure
        	Trip sector = route.segments[position];
        	
        	// Nothing arrives at the first stop, so only the lower bar carries a line colour.
        	line1.setBackgroundResource(R.color.transparent);
        	line2.setBackgroundResource(sector.line.getColorRes());
        	
            // The departing trip's direction is shown next to the departure time.
            String lineDirection = sector.direction.normalizedName;
            String sectorOrigin = getItem(position).normalizedName;
            String departTime = TimeParser.formatTime(sector.departureTime);
            textHeader = rsrc.getString(R.string.departure_from);
            textTitle = textHeader+" "+sectorOrigin;

            // The arrival-time view has no use on the departure row.
            textView2.setVisibility(View.GONE);
            textView3.setText(lineDirection+", "+departTime);

        } else if (position == (getCount()-1)) {
        	//Arrival
        	Trip sector = route.segments[position-1];
        	
        	// Nothing leaves the last stop, so only the upper bar is coloured, taken from the
        	// final segment.
        	line2.setBackgroundResource(R.color.transparent);
        	line1.setBackgroundResource(sector.line.getColorRes());
        	
        	String arrivalTime = TimeParser.formatTime(sector.arrivalTime);
        	String arrivalStation = getItem(position).normalizedName;
        	textHeader = rsrc.getString(R.string.arrival_at);
        	textTitle = textHeader+" "+arrivalStation;
        	
        	// The direction and departure view has no use on the arrival row.
        	textView3.setVisibility(View.GONE);
        	textView2.setText(arrivalTime);
        	
        } else {
        	//Transfer
        	Trip sectorNew = route.segments[position];
        	Trip sectorOld = route.segments[position - 1];

        	// The upper bar shows the incoming segment's line and the lower bar shows the outgoing
        	// one, so a change of line is visible at the transfer.
        	line1.setBackgroundResource(route.segments[position - 1].line.getColorRes());
        	line2.setBackgroundResource(sectorNew.line.getColorRes());
        	
            String lineDirection = sectorNew.direction.normalizedName;
            String sectorOrigin = getItem(position).normalizedName;
            String newDepartureTime = TimeParser.formatTime(sectorNew.departureTime);
            String oldArrivalTime = TimeParser.formatTime(sectorOld.arrivalTime);
            textHeader = rsrc.getString(R.string.transfer_at);
        	textTitle = textHeader+" "+sectorOrigin;
            textView2.setText(oldArrivalTime);
            textView3.setText(lineDirection+", "+newDepartureTime);
            
            // The title and the direction are held to one line and scroll as a marquee instead of
            // wrapping.
            textView1.setSingleLine();
            textView1.setHorizontallyScrolling(true);
            textView1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView3.setSingleLine();
            textView3.setHorizontallyScrolling(true);
            textView3.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        
        textView1.setText(textTitle);
        
        return convertView;
	}
}
