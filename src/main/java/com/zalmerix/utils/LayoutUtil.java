/*
 * Converts density-independent pixels to pixels using the display's density; for example, 10 dp at
 * density 2 gives 20 px.
 */
package com.zalmerix.utils;

import android.content.Context;
import android.util.TypedValue;

public class LayoutUtil {

	public static float convertDpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
