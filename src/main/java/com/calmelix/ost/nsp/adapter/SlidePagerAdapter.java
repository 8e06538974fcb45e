/*
 * Feeds a ViewPager two fixed pages, building a fresh fragment whenever FragmentPagerAdapter asks
 * getItem for a position it holds no fragment for yet.
 */
package com.calmelix.ost.nsp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calmelix.ost.nsp.fragment.ListFragment;
import com.calmelix.ost.nsp.fragment.PlayFragment;

/**
 * The pager's two pages: the song list at 0 and the player at 1.
 */
public class SlidePagerAdapter extends FragmentPagerAdapter {

	public SlidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new ListFragment();
		}
		// Every position other than 0 yields the player page.
		return new PlayFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
