/*
 * Single callback, to be notified when the last page is scrolled to.
 */
package org.alvezo.helpviewpager;

public interface OnLastPageListener {
	public void onLastPage();
}
