/*
 * Holds an ordered set of page fragments with matching titles for a view pager; addFragment
 * appends to both lists, so index i gives page i and its title.
 */
package com.dalbelia.metrovalencia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public final class TripPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();

    public TripPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public final void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no current page keeps its place, so every
        // notifyDataSetChanged rebuilds all pages through getItem.
        return POSITION_NONE;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
