/*
 * Shows a fixed fare table as a list of fare names. Each entry is a hard-coded FareRow holding a
 * name and four price strings, with "-" where no price is given. The adapter reads rows from the
 * activity's taxes list, and taps go to TaxesItemClickListener. The action bar's home button
 * navigates up to the parent activity.
 */
package com.dalbelia.metrovalencia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.FareRow;

import java.util.ArrayList;

public class TaxesActivity extends AppCompatActivity {
	/**
	 * Filled once in onCreate. TaxAdapter reads it directly by position rather than through
	 * getItem.
	 */
	ArrayList<FareRow> taxes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxes);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		taxes = new ArrayList<>();
		// Prices are kept as display text with a comma decimal separator, and a list row shows
		// only the name.
		taxes.add(new FareRow("Sencillo", "1,50" , "2,10", "2,80", "3,90"));
    	taxes.add(new FareRow("Ida y vuelta", "2,90" , "4,00", "5,30", "7,40"));
    	taxes.add(new FareRow("Bonometro", "7,20" , "10,40", "14,00", "20,00"));
    	taxes.add(new FareRow("Bono 60x60", "40,10" , "57,55", "77,70", "85,50"));
    	taxes.add(new FareRow("TAT", "41,80" , "53,80", "63,50", "72,80"));
    	taxes.add(new FareRow("TAT Anual", "359,40" , "450,90", "535,80", "608,60"));
    	taxes.add(new FareRow("TAT Gent Major", "-" , "-", "-", "9,70"));
    	taxes.add(new FareRow("Bono Mobilitat Anual", "-" , "-", "-", "87,30"));
    	taxes.add(new FareRow("Bono Mobilitat Mensual", "-" , "-", "-", "9,70"));
    	taxes.add(new FareRow("AT Abono", "45,00" , "58,30", "68,70", "79,10"));
    	taxes.add(new FareRow("Bono Transbordo", "9,00" , "-", "-", "-"));
    	taxes.add(new FareRow("T-1", "4,00" , "-", "-", "-"));
    	taxes.add(new FareRow("T-2", "6,70" , "-", "-", "-"));
    	taxes.add(new FareRow("T-3", "9,70" , "-", "-", "-"));
		
	    TaxAdapter adapter = new TaxAdapter(this, taxes);

		ListView listView = (android.widget.ListView)findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TaxesItemClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so no items of this activity's own are added.
		return true;
	}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Home is the up arrow enabled in onCreate. Any other item falls through to the default
	// handling, whose result is returned.
	boolean ret = true;
    switch (item.getItemId()) {
    case android.R.id.home:
             NavUtils.navigateUpFromSameTask(this);
             break;
    default:
        ret = super.onOptionsItemSelected(item);
        break;
    }
    return ret;
}

	/**
	 * An inner class, so it can use the activity's taxes list and layout inflater directly.
	 */
	private final class TaxAdapter extends ArrayAdapter<FareRow> {

	    public TaxAdapter(Context context, ArrayList<FareRow> taxes) {
	        super(context, R.layout.title_item, taxes);
	    }

	    @Override
		public final View getView(int position, View convertView, ViewGroup parent) {
	    	// The row position indexes the same list passed to the superclass, so the two stay
	    	// aligned.
	    	FareRow tax = taxes.get(position);
	        if (convertView == null) {
	        	convertView = getLayoutInflater().inflate(R.layout.title_item, parent, false);
	        }
	        TextView textView = (TextView) convertView.findViewById(R.id.title_name);
	        textView.setText(tax.name);
	        return convertView;
	    }
	}

}
