/*
 * Stand-in for the AMap 2D SDK's internal map view (its obfuscated name b, as the first commit's
 * MapHandler calls it): the real one draws its maker's tiles, which cannot be had here. This one is
 * the plain map of stubmaps.PlainMapView, and as in the SDK its camera and loading reach the
 * listeners through MapHandler's messages: 11 map loaded, 10 camera changed, 13 a step of a
 * camera animation, 17 the move ended (onCameraChangeFinish).
 */
package com.amap.api.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.autonavi.amap.mapcore2d.IPoint;

import stubmaps.PlainMapView;

public abstract class b extends PlainMapView {
	/** The steps of an animated camera move, and the time between two. */
	static final int STEPS = 5, STEP_MS = 20;

	final Context l_3;
	final MapHandler handler = new MapHandler(this);
	/** The controller that applies camera updates: here the view itself, see a(t). */
	final b d = this;
	AMap.OnCameraChangeListener I;
	AMap.OnMapLoadedListener ae;
	/** The running camera animation, or null. */
	Animation J;
	/** The info window shown and its marker. */
	View P;
	Object S;
	/** The SDK's overlay layer, screenshot listener and move callback, which MapHandler serves; no caller here sets them. */
	b B;
	AMap.OnMapScreenShotListener ai;
	AMap.CancelableCallback K;
	boolean G, H;
	private boolean loaded;

	public b(Context context, AttributeSet attrs) {
		super(context, attrs);
		l_3 = context;
	}

	public void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
		I = listener;
	}

	/** Moves the camera at once, or animated in STEPS steps (messages 13). */
	public void moveCamera(LatLng target, float zoom, boolean animate) {
		handler.removeMessages(13);
		IPoint to = new IPoint((int) Math.round(target.longitude * 1e6), (int) Math.round(target.latitude * 1e6));
		if (animate) {
			IPoint from = new IPoint((int) Math.round(getLongitude() * 1e6), (int) Math.round(getLatitude() * 1e6));
			J = new Animation(from, f(), to, zoom);
			handler.sendEmptyMessage(13);
		} else {
			J = null;
			t update = t.a(to, zoom, 0, 0);
			update.o = true;
			d.a(update);
		}
	}

	/** Applies a camera update (message 10 follows); the last one of a move ends it (message 17). */
	void a(t update) {
		setCamera(update.p.y / 1e6, update.p.x / 1e6, update.zoom);
		handler.sendEmptyMessage(10);
		if (update.o) {
			J = null;
			handler.sendEmptyMessage(17);
		} else if (J != null) {
			J.step++;
			handler.sendEmptyMessageDelayed(13, STEP_MS);
		}
	}

	LatLng O() {
		return new LatLng(getLatitude(), getLongitude());
	}

	float f() {
		return getZoom();
	}

	CameraPosition Y() {
		return new CameraPosition(O(), f(), 0, 0);
	}

	/** Message 15: redraw. */
	void N() {
		invalidate();
	}

	/** Tells the camera listener that a move ended. */
	void a(boolean finished, CameraPosition position) {
		if (finished && I != null) I.onCameraChangeFinish(position);
	}

	@Override
	protected void cameraMoved(boolean finished) {
		// a drag stops an animation; each of its moves is message 10, its end message 17
		handler.removeMessages(13);
		J = null;
		handler.sendEmptyMessage(finished ? 17 : 10);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!loaded) {
			loaded = true;
			handler.sendEmptyMessage(11);
		}
	}

	@Override
	public View showInfoWindow(Object marker) {
		P = super.showInfoWindow(marker);
		S = P == null ? null : marker;
		return P;
	}

	@Override
	public void clearMarkers() {
		super.clearMarkers();
		P = null;
		S = null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}

	/** A camera move in STEPS steps, read by MapHandler at each message 13. */
	static class Animation {
		private final IPoint from, to;
		private final float fromZoom, toZoom;
		int step = 1;

		Animation(IPoint from, float fromZoom, IPoint to, float toZoom) {
			this.from = from;
			this.fromZoom = fromZoom;
			this.to = to;
			this.toZoom = toZoom;
		}

		/** Running. */
		boolean g() {
			return step <= STEPS;
		}

		/** The kind of animation: 2, a camera move. */
		int h() {
			return 2;
		}

		/** The point and zoom of this step. */
		int b() {
			return from.x + (int) ((long) (to.x - from.x) * step / STEPS);
		}

		int c() {
			return from.y + (int) ((long) (to.y - from.y) * step / STEPS);
		}

		float d() {
			return fromZoom + (toZoom - fromZoom) * step / STEPS;
		}

		/** Bearing and tilt: the stand-in keeps none. */
		float e() {
			return 0;
		}

		float f() {
			return 0;
		}

		/** The last step. */
		boolean a() {
			return step == STEPS;
		}
	}
}
