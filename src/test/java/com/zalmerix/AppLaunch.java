package com.zalmerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app on its host here, Robolectric: starts the backend stand-in
 * (stubserver.BackendServer), launches the manifest's launcher activity, follows the activities
 * it starts, prints each screen's name and saves its picture under target/screens/. Run it with
 * `mvn -B test -Dtest=AppLaunch`; it is not part of the default run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

	@Test
	public void launch() throws Exception {
		stubserver.BackendServer.startOnce();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int screen = 1; next != null && screen <= 10; screen++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			next = null;
			for (int wait = 0; wait < 50 && next == null; wait++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("screen " + screen + ": " + type.getName());
			save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
			ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
			if (next == null && pager != null) {
				// a person pages through to the last page and taps it
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				shadowOf(Looper.getMainLooper()).idle();
				save(activity, new File(dir, screen + "-" + type.getSimpleName() + "-last.png"));
				View tap = find(pager, View.class, true);
				tap.performClick();
				next = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	/** The first view of the type under root (with a click listener, if asked), or null. */
	private static <T extends View> T find(View root, Class<T> type, boolean... clickable) {
		if (type.isInstance(root) && (clickable.length == 0 || root.hasOnClickListeners())) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, clickable);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void save(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
