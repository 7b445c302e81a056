package com.zalmerix.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager the banner row is built on. Its pages go round: ModAdapter maps any position onto
 * its pages modulo their count, and AutoScrollViewPager moves from the last page back to the first.
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
