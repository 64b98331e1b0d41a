/*
 * Registers itself on the ViewPager, keeps mCurrentPage in step with page selection and forwards
 * the three pager callbacks to an optional outer listener. setViewPager has to come first:
 * setCurrentItem uses mViewPager directly, and onDraw draws nothing until a pager with an adapter
 * is set.
 */
package org.alvezo.helpviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle for each help page, the current one filled, and calls its OnLastPageListener
 * when the pager reaches the blank last page.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private OnLastPageListener mLastPageListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setOnLastPageListener(OnLastPageListener listener) {
		mLastPageListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
		// The last position is getCount() - 1, so a 5-page adapter fires onLastPage on selecting
		// page 4.
		if (mLastPageListener != null && position == mViewPager.getAdapter().getCount() - 1) {
			mLastPageListener.onLastPage();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		// 最后一页是空白页，不画圆点
		int count = mViewPager.getAdapter().getCount() - 1;
		// A quarter of the height as radius makes each circle half as tall as the view; centers
		// sit 3 radii apart.
		float radius = getHeight() / 4f;
		// Centers the row on the view: with 4 circles, radius 10 and width 200, the first center
		// is 100 - 45 = 55 and the last 55 + 90 = 145.
		float left = getWidth() / 2f - (count - 1) * radius * 1.5f;
		for (int i = 0; i < count; i++) {
			// Only the circle at mCurrentPage is filled white; the others are light gray outlines,
			// and none is filled while the blank last page is selected.
			paint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(i == mCurrentPage ? Color.WHITE : Color.LTGRAY);
			canvas.drawCircle(left + i * radius * 3, getHeight() / 2f, radius, paint);
		}
	}
}
