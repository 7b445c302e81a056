/*
 * Stand-in for the map SDKs (Google Maps and AMap 2D): their map views need a device's services,
 * their makers' keys and tile servers, none of which can be had here. This plain view is the map
 * both stand-ins share: it keeps a camera (target, zoom) and the markers, draws a plain background
 * with a dot a marker, pans the camera when dragged, and shows an info window over a marker.
 */
package stubmaps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class PlainMapView extends ViewGroup {
	private double latitude, longitude;
	private float zoom;
	private View info;
	private Dot infoDot;
	private float lastX, lastY;
	private boolean dragging;

	public PlainMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** A marker was clicked; true when the listener took the click (no info window then). */
	protected abstract boolean markerClicked(Object marker);

	/** The view the map's info window adapter gives for this marker, or null. */
	protected abstract View infoWindow(Object marker);

	protected abstract void infoWindowClicked(Object marker);

	/** The camera was dragged: called on each move, then once with finished true. */
	protected abstract void cameraMoved(boolean finished);

	public void onCreate(android.os.Bundle state) {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getZoom() { return zoom; }

	public void setCamera(double latitude, double longitude, float zoom) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.zoom = zoom;
		requestLayout();
	}

	public void addMarker(double latitude, double longitude, Object marker) {
		addView(new Dot(latitude, longitude, marker));
	}

	public void clearMarkers() {
		removeAllViews();
		info = null;
		infoDot = null;
	}

	/** Shows the info window of a marker of this map and returns it (null if there is none). */
	public View showInfoWindow(final Object marker) {
		if (info != null) removeView(info);
		info = null;
		infoDot = null;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Dot && ((Dot) getChildAt(i)).marker == marker) infoDot = (Dot) getChildAt(i);
		}
		View v = infoDot == null ? null : infoWindow(marker);
		if (v == null) return null;
		if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				infoWindowClicked(marker);
			}
		});
		addView(v);
		info = v;
		return v;
	}

	/** The SDKs' default info window: the title over the snippet; none without a title. */
	public View defaultInfoWindow(String title, String snippet) {
		if (title == null) return null;
		TextView tv = new TextView(getContext());
		tv.setText(snippet == null ? title : title + "\n" + snippet);
		tv.setBackgroundColor(Color.WHITE);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(8, 8, 8, 8);
		return tv;
	}

	/** The map layer: a plain background (the dots are child views). */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFDDE8CF);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// plain projection: 256 px a world width at zoom 0, as tiled maps have
		double pxPerDegree = 256 * Math.pow(2, zoom) / 360;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			Dot dot = v instanceof Dot ? (Dot) v : infoDot;
			int x = (int) Math.round((r - l) / 2 + (dot.longitude - longitude) * pxPerDegree);
			int y = (int) Math.round((b - t) / 2 - (dot.latitude - latitude) * pxPerDegree);
			int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
			if (v == dot) v.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
			else v.layout(x - w / 2, y - dot.getMeasuredHeight() / 2 - h, x - w / 2 + w, y - dot.getMeasuredHeight() / 2);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return drag(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		drag(event);
		return true;
	}

	private boolean drag(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX, dy = event.getY() - lastY;
			if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) break;
			dragging = true;
			double pxPerDegree = 256 * Math.pow(2, zoom) / 360;
			lastX = event.getX();
			lastY = event.getY();
			setCamera(latitude + dy / pxPerDegree, longitude - dx / pxPerDegree, zoom);
			cameraMoved(false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) cameraMoved(true);
			dragging = false;
			break;
		}
		return dragging;
	}

	/** A marker's dot; a click on it is a click on the marker. */
	private class Dot extends View implements OnClickListener {
		final double latitude, longitude;
		final Object marker;

		Dot(double latitude, double longitude, Object marker) {
			super(PlainMapView.this.getContext());
			this.latitude = latitude;
			this.longitude = longitude;
			this.marker = marker;
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(0xFFD03030);
			shape.setStroke(2, Color.WHITE);
			int size = (int) (16 * getResources().getDisplayMetrics().density);
			shape.setSize(size, size);
			setBackground(shape);
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (!markerClicked(marker)) showInfoWindow(marker);
		}
	}
}
