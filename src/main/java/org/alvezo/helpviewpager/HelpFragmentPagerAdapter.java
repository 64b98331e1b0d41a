package org.alvezo.helpviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages the getHelpCount() help items, then one blank page; a PageIndicator reaching that blank
 * last page tells its OnLastPageListener.
 */
public abstract class HelpFragmentPagerAdapter extends FragmentPagerAdapter implements EventOnLastPage {

	public HelpFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return position < getHelpCount() ? getHelpItem(position) : getBlankPage();
	}

	@Override
	public int getCount() {
		return getHelpCount() + 1;
	}

	@Override
	public Fragment getBlankPage() {
		return new Fragment();
	}
}
