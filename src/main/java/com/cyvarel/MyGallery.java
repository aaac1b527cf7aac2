/*
 * A Gallery that also drives its TypesActivity's paging: an onFling that starts from the last
 * page, while nothing is loading, moves ta to its next page of results.
 */
package com.cyvarel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The magazine's pages. A fling on past the last page asks the screen for the type's next
 * articles.
 */
public class MyGallery extends Gallery {
	/**
	 * This must be set before the first fling, since onFling reads it with no null check.
	 */
	public TypesActivity ta;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A negative velocityX is a swipe towards higher positions. With 5 pages, position 4 is
		// getCount() - 1. The isloading check keeps a second fling from raising page again while
		// one load runs.
		if (velocityX < 0 && getSelectedItemPosition() == getCount() - 1 && !ta.isloading) {
			ta.page++;
			ta.initData(null);
		}
		// The gallery's own fling runs in every case, so the scroll still happens.
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
