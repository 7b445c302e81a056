/*
 * Builds a title-less Dialog from the dialog_custom layout and fills its title, message and three
 * button slots (positive, neutral, negative) from what the Builder collected. Slots without text
 * are hidden. A tapped button calls its listener with the dialog and the matching DialogInterface
 * button constant. The click itself does not dismiss the dialog. GuestCustomDialog's builder fills
 * the neutral slot through setButton.
 */
package com.zalmerix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmerix.R;

/**
 * The app's dialog: a title, a message and up to three buttons. A button only calls its
 * listener; the listener cancels the dialog when it should go.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		/**
		 * Slots are positive, neutral and negative at indexes 0 to 2. create maps each index to
		 * the same place in its view-id and constant arrays.
		 */
		private final String[] buttonTexts = new String[3];
		private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(2, text, listener);
		}

		/**
		 * index must be 0, 1 or 2, and any other value throws ArrayIndexOutOfBoundsException. A
		 * second call for the same slot replaces its text and listener.
		 */
		protected Builder setButton(int index, String text, DialogInterface.OnClickListener listener) {
			buttonTexts[index] = text;
			buttonListeners[index] = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, because requesting a window feature after the
			// content is set throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			((TextView) layout.findViewById(R.id.dialogTitle)).setText(title);
			((TextView) layout.findViewById(R.id.dialogMessage)).setText(message);
			int[] buttonIds = { R.id.dialogPositiveButton, R.id.dialogNeutralButton, R.id.dialogNegativeButton };
			final int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
					DialogInterface.BUTTON_NEGATIVE };
			for (int i = 0; i < 3; i++) {
				Button button = (Button) layout.findViewById(buttonIds[i]);
				// A null text hides the button. A text with a null listener shows a button that
				// does nothing when tapped.
				if (buttonTexts[i] == null) {
					button.setVisibility(View.GONE);
					continue;
				}
				button.setText(buttonTexts[i]);
				// Copied into a final local so that each anonymous listener captures its own slot
				// index.
				final int index = i;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (buttonListeners[index] != null) {
							buttonListeners[index].onClick(dialog, which[index]);
						}
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
