/*
 * Keeps the application object in a static field from onCreate, so other code reaches it through
 * getInstance. The request queue and image loader are built lazily on their first call, under this
 * object's lock, and the image loader fetches through that same queue.
 */
package com.zalmerix;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue and image loader of the process.
 */
public class AppController extends Application {
	private static AppController mInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is the only place mInstance is set, so getInstance returns null before the
		// application's onCreate has run.
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// The application context outlives every screen, so the queue, built once here, keeps
			// no activity alive.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		// The tag lets every queued request of one kind be cancelled together with the queue's
		// cancelAll.
		getRequestQueue().add(req);
	}

	public synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				// With the default sizeOf each bitmap counts as one, so at most 20 are held and
				// the least recently used goes first.
				private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}
}
