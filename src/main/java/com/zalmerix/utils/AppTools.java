/*
 * Helpers shared by screens: clearing the cache directory, turning error codes into toasts,
 * truncating text, building a share chooser, warning about new versions and prompting guests to
 * register or sign in. Version handling runs through checkVersion, which on finding a newer
 * release sets show_update and calls unforceUpdate. That dialog is rate-limited by the UpdateTime
 * timestamp its cancel button saves. All settings live in the private SharedPreferences file named
 * after the app_name string, which also holds the isTaiwan flag that picks the update link.
 * getSessionInfo builds the same signed token as ApiUtil.sessionInfo.
 */
package com.zalmerix.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.zalmerix.LoginActivity;
import com.zalmerix.R;
import com.zalmerix.RegisterActivity;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppTools {
	private static final String TAG = "AppTools";
	/**
	 * Hours between optional update reminders; unforceUpdate compares it in seconds, 24 * 60 * 60
	 * = 86400.
	 */
	private static final int UPDATE_WARNING_PERIOD = 24;

	public static void deleteCache(Context context) {
		// Any failure while deleting is swallowed, so callers get no signal that only part of the
		// cache was removed.
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth-first because a directory can only be removed once it is empty. It returns
	 * false at the first child that fails and leaves the remaining entries in place. A plain file
	 * skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	public static void showErrorMessage(Context context, int errorCode) {

		Log.d(TAG, "Get Error:" + errorCode);
		// Same filter as ApiUtil.showErrorMessage: -1 and the two session codes stay silent.
		if (errorCode != -1 && errorCode != Status_Code.MEMBER_STATUS_SESSION_OLD_PACKAGE && errorCode != Status_Code.MEMBER_STATUS_SESSION_LOST) {
			String message = null;
			String[] error_messages = context.getResources().getStringArray(R.array.error_messages);

			// Code 26 and the network-failure code are checked before the numeric rule, so they
			// get their own strings even if they are 15 or above.
			if (errorCode == 26)
				message = context.getResources().getString(R.string.upload_fail);
			else if (errorCode == Status_Code.MEMBER_STATUS_NETWORK_FAIL)
				message = context.getResources().getString(R.string.no_internet);
			else if (errorCode >= 15) {
				message = error_messages[errorCode];
				message = String.format(message, errorCode);
			} else {
				message = error_messages[errorCode];
			}

			if (message != null)
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A string longer than i keeps its first i - 1 characters plus "...": i = 10 on a 12-character
	 * string gives 9 characters and the ellipsis, 12 in all. Shorter or equal strings are returned
	 * unchanged. i must be at least 1 whenever truncation happens.
	 */
	public static String formatString(int i, String original) {

		if (original.length() > i)
			return original.substring(0, i - 1) + "...";

		return original;
	}

	/**
	 * Unix time in whole seconds, the same clock ApiUtil uses for its tokens.
	 */
	private static long timeInfo() {
		return (new Date()).getTime() / 1000;
	}

	/**
	 * Builds a chooser with a mailto intent as the main target and every other text/plain share
	 * target as an extra initial intent. The command argument is what gets shared as text.
	 */
	public static void doShare(Context context, String command, String title, String text,
			String comment, String from) {

		Resources resources = context.getResources();

		PackageManager pm = context.getPackageManager();
		Intent it = new Intent(Intent.ACTION_SEND);
		String type = "text/plain";
		it.setType(type);
		// Lists every activity that accepts a plain-text ACTION_SEND; the loop turns each one into
		// an explicit intent aimed at that single component.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(it, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

		for (int i = 0; i < resInfo.size(); i++) {
			// Repackage each share target in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
			intent.setType(type);

			if (packageName.contains("twitter") || packageName.contains("dropbox")
					|| packageName.contains("bluetooth")) {
				// listed without text
			} else if (packageName.contains("android.email") || packageName.contains("android.gm")) {
				// mail is offered by the chooser itself
				continue;
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, command);
			}

			// The target's package is given as the source package, so its own label and icon
			// resource are shown in the chooser.
			intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
		}

		// The mail body names the title, the sender given in from and the command text, then adds
		// a download invitation.
		String message = "行程標題：" + title + "\n" + "旅人：" + from + "\n" + "攻略：" + command + "\n\n"
				+ "想獲取更多關於[" + from + "]的行程規劃，請下" + "\n" + "載MoTripper逐夢旅人http://www.travelapp.example";
		
		Log.i(TAG, "message="+message);

		try {
			// Subject and body are URL-encoded as UTF-8 so line breaks and non-ASCII text survive
			// inside the mailto URI.
			Uri uri = Uri.parse("mailto:" + "?subject="
					+ URLEncoder.encode(context.getString(R.string.share_subject), "UTF-8") + "&body="
					+ Html.fromHtml(URLEncoder.encode(message, "UTF-8")));
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			// The mail intent is the chooser's main target; the collected share intents are added
			// through EXTRA_INITIAL_INTENTS.
			context.startActivity(Intent.createChooser(intent, resources.getString(R.string.share_app))
					.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()])));
		} catch (UnsupportedEncodingException e) {
			// Reached only if UTF-8 encoding is unsupported, in which case no chooser is shown.
			e.printStackTrace();
		}
	}

	/**
	 * Flags an update when the installed clientVersion is lower than lastClientVersion, comparing
	 * major, minor and build in turn. For example, last 2.1.0 against installed 2.0.5 has equal
	 * majors and stops at minor 0 < 1.
	 */
	public static void checkVersion(Context context, String lastClientVersion, String clientVersion) {
		String[] lastAry = lastClientVersion.split("\\.");
		String[] versionAry = clientVersion.split("\\.");
		boolean getNewVersion = false;

		try {
			if (lastAry.length > 0 && versionAry.length > 0) {
				int lastMajorVersion = Integer.parseInt(lastAry[0]);
				int versionMajorVersion = Integer.parseInt(versionAry[0]);

				// A version with fewer than three dotted parts, or with a non-numeric part, throws
				// here; the empty catch leaves getNewVersion false, so no update is flagged.
				int lastMinorVersion = Integer.parseInt(lastAry[1]);
				int versionMinorVersion = Integer.parseInt(versionAry[1]);

				int lastBuildVersion = Integer.parseInt(lastAry[2]);
				int versionBuildVersion = Integer.parseInt(versionAry[2]);

				if (versionMajorVersion < lastMajorVersion) {
					getNewVersion = true;
				} else if (versionMajorVersion == lastMajorVersion) {
					if (versionMinorVersion < lastMinorVersion) {
						getNewVersion = true;
					} else if (versionMinorVersion == lastMinorVersion) {
						if (versionBuildVersion < lastBuildVersion) {
							getNewVersion = true;
						}
					}
				}
			}
		} catch (Exception e) {

		}

		// An empty lastClientVersion never flags an update.
		if (lastClientVersion.length() > 0 && getNewVersion) {
			SharedPreferences app_settings = context.getSharedPreferences(context.getString(R.string.app_name),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = app_settings.edit();
			editor.putBoolean("show_update", true);
			editor.commit();

			// show_update is committed before the reminder, so it stays set even when the 24-hour
			// window keeps the dialog from showing.
			unforceUpdate(context);
		}
	}

	/**
	 * Dialog for guest users offering register, sign in or cancel; from is passed on as the
	 * intent_from extra.
	 */
	public static void showGuest(final Context context, final Activity activity, final int from) {
		GuestCustomDialog.Builder builder = new GuestCustomDialog.Builder(context);
		builder.setTitle(context.getString(R.string.warning2));
		builder.setMessage(context.getString(R.string.main_please_register_message));
		builder.setPositiveButton(context.getString(R.string.action_register),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						Intent intent = new Intent();
						intent.putExtra("intent_from", from);
						intent.putExtra("which_view", Constants.LOGIN_REGISTER);
						intent.setClass(context, RegisterActivity.class);
						context.startActivity(intent);
						dialog.cancel();
					}
				});

		builder.setNeutralButton(context.getString(R.string.action_sign_in),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						Intent intent = new Intent();
						// Sign-in here clears the task and finishes activity, so Back cannot
						// return to the guest screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("intent_from", from);
						intent.putExtra("which_view", Constants.LOGIN_LOGIN);
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
						activity.finish();
						dialog.cancel();
					}
				});

		builder.setNegativeButton(context.getString(R.string.main_cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}
	
	/**
	 * Same dialog as showGuest, except that sign-in opens LoginActivity on top of the current task
	 * without finishing activity, so the user can go back.
	 */
	public static void showGuestCanBack(final Context context, final Activity activity, final int from) {
		GuestCustomDialog.Builder builder = new GuestCustomDialog.Builder(context);
		builder.setTitle(context.getString(R.string.warning2));
		builder.setMessage(context.getString(R.string.main_please_register_message));
		builder.setPositiveButton(context.getString(R.string.action_register),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						Intent intent = new Intent();
						intent.putExtra("intent_from", from);
						intent.putExtra("which_view", Constants.LOGIN_REGISTER);
						intent.setClass(context, RegisterActivity.class);
						context.startActivity(intent);
						dialog.cancel();
					}
				});

		builder.setNeutralButton(context.getString(R.string.action_sign_in),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						Intent intent = new Intent();
						intent.putExtra("intent_from", from);
						intent.putExtra("which_view", Constants.LOGIN_LOGIN);
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
						dialog.cancel();
					}
				});

		builder.setNegativeButton(context.getString(R.string.main_cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}

	
	/**
	 * Shows the optional update dialog only if no reminder was ever snoozed (UpdateTime is 0) or
	 * at least 24 hours have passed since the last snooze. A snooze 23 hours ago gives 82800 s,
	 * below 86400, so nothing is shown.
	 */
	public static void unforceUpdate(final Context context) {
		Calendar new_calendar = Calendar.getInstance();
		long new_curTime = new_calendar.getTimeInMillis();
		long old_curTime = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getLong("UpdateTime", 0);
		Log.i(TAG, "diffTime=" + (new_curTime - old_curTime));
		if (old_curTime == 0 || (new_curTime - old_curTime) / 1000 >= UPDATE_WARNING_PERIOD * 60 * 60) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(context.getString(R.string.warning2));
			builder.setMessage(context.getString(R.string.warning_update));

			builder.setPositiveButton(context.getString(R.string.main_confirm),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							String uri;
							SharedPreferences app_settings = context.getSharedPreferences(
									context.getString(R.string.app_name), Context.MODE_PRIVATE);
							// A missing flag counts as true, which opens the market listing;
							// otherwise the official_site string is opened.
							boolean isTaiwan = app_settings.getBoolean("isTaiwan", true);
							if (isTaiwan) {
								uri = "market://details?id=com.zalmerix";
							} else {
								uri = context.getString(R.string.official_site);
							}
							Intent it = new Intent("android.intent.action.VIEW", Uri.parse(uri));
							// NEW_TASK lets the view intent start from a context that is not an
							// activity.
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
							dialog.cancel();
						}
					});

			builder.setNegativeButton(context.getString(R.string.main_cancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {

							Calendar calendar = Calendar.getInstance();
							long curTime = calendar.getTimeInMillis();

							SharedPreferences app_settings = context.getSharedPreferences(
									context.getString(R.string.app_name), Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = app_settings.edit();
							// Cancelling stores the time of the snooze, which starts the next
							// 24-hour window.
							editor.putLong("UpdateTime", curTime);
							editor.commit();

							dialog.cancel();
						}
					});

			builder.create().show();
		}
	}

	/**
	 * Blocking update dialog: it cannot be cancelled, and its only button opens the store or the
	 * site without dismissing it, so the dialog stays up.
	 */
	public static void forceUpdate(final Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(context.getString(R.string.warning2));
		builder.setMessage(context.getString(R.string.warning_update_force));

		builder.setPositiveButton(context.getString(R.string.button_update_force),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						String uri;
						SharedPreferences app_settings = context.getSharedPreferences(
								context.getString(R.string.app_name), Context.MODE_PRIVATE);
						boolean isTaiwan = app_settings.getBoolean("isTaiwan", true);
						if (isTaiwan) {
							uri = "market://details?id=com.zalmerix";
						} else {
							uri = context.getString(R.string.official_site);
						}
						Intent it = new Intent("android.intent.action.VIEW", Uri.parse(uri));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}
				});

		CustomDialog customDialog = builder.create();
		customDialog.setCancelable(false);
		customDialog.show();
	}

	/**
	 * Same checksum as ApiUtil.checkKey: MD5 over key, hex time, id and hex sequence, returned as
	 * 32 lowercase hex digits, or null if MD5 is unavailable.
	 */
	private static String checkKey(long timeInfo, String sessionKey, String sessionId, long sessionSequence) {
		String s = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(byteArrayOutputStream);
			printStream.format("%s%08x%s%08x", sessionKey, timeInfo, sessionId, sessionSequence);

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] bs = messageDigest.digest(byteArrayOutputStream.toByteArray());
			StringBuffer stringBuffer = new StringBuffer();

			for (int i = 0; i < bs.length; i++) {
				// Each byte is padded to two hex digits by adding 0x100 and dropping the leading
				// 1.
				stringBuffer.append(Integer.toString((bs[i] & 0xff) + 0x100, 16).substring(1));
			}

			System.out.println("checkKey:<hidden>");
			s = stringBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Builds a token of hex time, session id, hex sequence and checksum from a single timestamp
	 * read; for the same inputs and second it matches ApiUtil.sessionInfo.
	 */
	public static String getSessionInfo(String sessionId, String sessionKey, long sessionSequence) {
		Log.i(TAG, "sessionInfo -> sessionId:" + (sessionId != null ? "<hidden>" : null));
		Log.i(TAG, "sessionInfo -> sessionKey:" + (sessionKey != null ? "<hidden>" : null));
		Log.i(TAG, "sessionInfo -> sessionSequence:" + sessionSequence);

		long timeInfo = timeInfo();
		Log.i(TAG, "sessionInfo -> timeInfo:" + timeInfo);

		String checkKey = checkKey(timeInfo, sessionKey, sessionId, sessionSequence);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(byteArrayOutputStream);
		printStream.format("%08x%s%08x%s", timeInfo, sessionId, sessionSequence, checkKey);

		Log.i(TAG, "sessionInfo -> session_info:<hidden>");

		return byteArrayOutputStream.toString();
	}

}
