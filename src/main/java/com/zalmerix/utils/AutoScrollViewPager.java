package com.zalmerix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A LoopViewPager that turns to the next page every interval while auto-scroll runs, going round
 * from the last page to the first. A touch pauses it when setStopScrollWhenTouch(true).
 */
public class AutoScrollViewPager extends LoopViewPager {
	private static final String TAG = "AutoScrollViewPager";
	private long interval = 1500;
	private double durationFactor = 1;
	private boolean stopScrollWhenTouch = true;
	/** Set by the owner once it has set the pager up for auto-scroll. */
	private boolean autoScroll = false;
	private boolean running = false;
	private boolean stoppedByTouch = false;
	private Scroller scroller;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			if (running) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Time between two page turns, in ms. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Stretches the page turn's animation by this factor (1 keeps ViewPager's own time), through a
	 * Scroller put in place of ViewPager's own.
	 */
	public void setAutoScrollDurationFactor(double factor) {
		durationFactor = factor;
		if (scroller == null) {
			try {
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				scroller = new Scroller(getContext(), new DecelerateInterpolator()) {
					@Override
					public void startScroll(int startX, int startY, int dx, int dy, int duration) {
						super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
					}
				};
				field.set(this, scroller);
			} catch (Exception e) {
				Log.w(TAG, "page turn time kept: " + e);
			}
		}
	}

	public void startAutoScroll() {
		startAutoScroll((int) interval);
	}

	/** Starts (or restarts) auto-scroll, with the first page turn after delay ms. */
	public void startAutoScroll(int delay) {
		running = true;
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, delay);
	}

	public void stopAutoScroll() {
		running = false;
		handler.removeCallbacks(nextPage);
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public boolean isAutoScroll() {
		return autoScroll;
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && running) {
				stoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
				stoppedByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
