/*
 * Builds a two-page ViewPager of contact lists and ties its tabs to the TabLayout. Each call to
 * onCreateView makes a new SimContactsFragment and AllContactsFragment and serves them through a
 * FragmentPagerAdapter on the child fragment manager. A page-change listener then switches on the
 * SIM list's hint only for page 0 and the device list's search only for page 1.
 */
package com.dev.simcontacts.dialer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dev.simcontacts.R;

/**
 * The two tabs, SIM and Device. The search hint counts the contacts of the visible tab.
 */
public class MainFragment extends Fragment {

    private SimContactsFragment simContactsFragment;
    private AllContactsFragment allContactsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        simContactsFragment = new SimContactsFragment();
        allContactsFragment = new AllContactsFragment();

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        // FragmentPagerAdapter tells each page through setUserVisibleHint when it is left.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gets the device list; getCount keeps positions to 0
                // and 1.
                return position == 0 ? simContactsFragment : allContactsFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_sim : R.string.tab_device);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both calls run on every selection, so exactly one list is active after a swipe,
                // e.g. selecting position 1 disables the hint and enables search.
                simContactsFragment.setHintEnabled(position == 0);
                allContactsFragment.setSearchActive(position == 1);
            }
        });
        ((TabLayout) v.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return v;
    }
}
