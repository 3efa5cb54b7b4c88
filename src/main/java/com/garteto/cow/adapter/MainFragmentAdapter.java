/*
 * Serves pages straight from the fragment list passed in, so the page count and each page always
 * match that list as it stands.
 */
package com.garteto.cow.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the given list.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1, the same range as the list's indices.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
