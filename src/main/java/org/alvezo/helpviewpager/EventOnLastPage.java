/*
 * Supplies a blank page, the help page count, and help fragments by index.
 */
package org.alvezo.helpviewpager;

import android.support.v4.app.Fragment;

public interface EventOnLastPage {
	public Fragment getBlankPage();
	public int getHelpCount();
	public Fragment getHelpItem(int index);
}
