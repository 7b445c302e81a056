package com.zalmerix.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The guest prompt: the app's dialog with a third, neutral button (sign in).
 */
public class GuestCustomDialog extends CustomDialog {

	public GuestCustomDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			setButton(1, text, listener);
			return this;
		}
	}
}
