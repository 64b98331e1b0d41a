/*
 * Supplies the guide pages, one GuideFragment for each of the four tutorial images.
 */
package im.xinsheng.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import im.xinsheng.R;

import org.alvezo.helpviewpager.HelpFragmentPagerAdapter;

public class GuideFragmentAdapter extends HelpFragmentPagerAdapter {

	protected static final int[] CONTENT = new int[] {
		R.mipmap.tutorial1,
		R.mipmap.tutorial2,
		R.mipmap.tutorial3,
		R.mipmap.tutorial4
	};
	private int mCount = CONTENT.length;

	public GuideFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getHelpItem(int position) {
		// The modulo wraps any index into the array, e.g. position 5 gives 5 % 4 = 1, which is
		// tutorial2.
		return GuideFragment.newInstance(CONTENT[position % CONTENT.length]);
	}

	@Override
	public int getHelpCount() {
		return mCount;
	}

}
