package com.dalbelia.metrovalencia;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.MetroApi;
import com.dalbelia.metrovalencia.card.PageUrls;
import com.dalbelia.metrovalencia.card.Route;
import com.dalbelia.metrovalencia.card.RouteSearchListener;
import com.dalbelia.metrovalencia.card.SearchFormStore;
import com.dalbelia.metrovalencia.card.SearchRequest;
import com.dalbelia.metrovalencia.card.StationSchedule;

/**
 * Runs the search given in the intent and shows the route and the next trains in two pages. A
 * search that was not stored before is kept as a frequent one.
 */
public class SearchResultsActivity extends AppCompatActivity implements RouteSearchListener {
    private SearchRequest request;
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        request = SearchRequest.fromBundle(getIntent().getExtras());
        if (request.databaseId == -1) {
            new SearchFormStore(this);
            SearchFormStore.helper.insertFrequentForm(request);
            SearchFormStore.helper.trimForms();
        }
        progressDialog = new MaterialDialog.Builder(this)
                .a(R.string.loading)
                .b()
                .f()
                .a(new SearchResultsCancelListener(this))
                .g();
        MetroApi.fetchRouteTimes(request, getApplicationContext(), this, "search");
    }

    @Override
    public void onDestroy() {
        MetroApi.cancelRequests();
        super.onDestroy();
    }

    final void cancelSearch() {
        MetroApi.cancelRequests();
        finish();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onRouteFound(SearchRequest request, Route route, StationSchedule[] schedules, String message) {
        dismissProgressDialog();
        RouteResultsFragment routeFragment = new RouteResultsFragment();
        routeFragment.route = route;
        routeFragment.summary = request;
        TimesFragment timesFragment = new TimesFragment();
        timesFragment.selectedStation = request;
        timesFragment.showResults(schedules);
        TripPagerAdapter pagerAdapter = new TripPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(routeFragment, getString(R.string.route));
        pagerAdapter.addFragment(timesFragment, getString(R.string.timetable));
        ((ViewPager) findViewById(R.id.pager)).setAdapter(pagerAdapter);
    }

    /**
     * The tag comes in error and the error code in details. No timetable data offers the
     * operator's schedule page; every error dialog closes the screen.
     */
    @Override
    public final void onSearchError(SearchRequest request, String error, String details) {
        dismissProgressDialog();
        if ("NoTimeTableData".equals(details)) {
            new MaterialDialog.Builder(this)
                    .a(R.string.search_error)
                    .b(getString(R.string.no_timetable_data))
                    .a(new ViewUrlCallback(this, new PageUrls().scheduleUrl))
                    .a(new SearchResultsDismissListener(this))
                    .g();
        } else {
            String message = "ParsingError".equals(details) ? getString(R.string.internal_error) : details;
            new MaterialDialog.Builder(this)
                    .a(R.string.search_error)
                    .b(message)
                    .e()
                    .a(new SearchResultsFinishListener(this))
                    .g();
        }
    }
}
