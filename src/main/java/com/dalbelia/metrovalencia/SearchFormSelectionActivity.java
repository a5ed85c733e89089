package com.dalbelia.metrovalencia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dalbelia.metrovalencia.card.SearchFormStore;
import com.dalbelia.metrovalencia.card.SearchRequest;

import java.util.ArrayList;

/**
 * Saved searches: the favourite forms, then the frequent ones. A tap runs or edits a search, as
 * the one-click preference says.
 */
public class SearchFormSelectionActivity extends AppCompatActivity {
    ArrayList<SearchRequest> favourites;
    ArrayList<SearchRequest> frequents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_form_selection);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a form saved in SearchFormActivity shows on return.
        new SearchFormStore(this);
        favourites = SearchFormStore.getFavouriteForms();
        frequents = SearchFormStore.getFrequentForms();
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new TripListAdapter(this, favourites, frequents, new SearchFormNewClickListener(this)));
        listView.setOnItemClickListener(new SearchFormItemClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_form_selection, menu);
        menu.findItem(R.id.action_one_click).setChecked(
                getPreferences(Context.MODE_PRIVATE).getBoolean(getString(R.string.one_click_trip), false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_one_click) {
            boolean oneClick = !item.isChecked();
            item.setChecked(oneClick);
            getPreferences(Context.MODE_PRIVATE).edit().putBoolean(getString(R.string.one_click_trip), oneClick).apply();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void runSearch(SearchRequest searchForm) {
        Intent intent = new Intent(this, SearchResultsActivity.class);
        searchForm.writeToIntent(intent);
        startActivity(intent);
    }

    final void editSearch(SearchRequest searchForm) {
        Intent intent = new Intent(this, SearchFormActivity.class);
        searchForm.writeToIntent(intent);
        startActivity(intent);
    }

    public void newSearchFormActivity(View view) {
        startActivity(new Intent(this, SearchFormActivity.class));
    }
}
