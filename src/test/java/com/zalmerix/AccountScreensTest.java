/*
 * Drives the login, register, forgotten-password and reset-password screens under Robolectric,
 * with accounts created directly through the register API via Screens.post. Each test checks what
 * the screen leaves in Screens.prefs and which screen it starts next. Replies arrive later, so
 * every step waits with Screens.idleUntil for a toast, a showing dialog or a started activity
 * before asserting.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalmerix.params.Constants;

/** Jobs 2 to 5 of the launch and account screens: log in, guest, register, forgot and change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * A wrong password must store no session_id. The second try with the registered password
	 * reaches the trip list and stores the session key, the nickname and account type 0 for a
	 * member.
	 */
	@Test
	public void memberLogsInAndAWrongPasswordShowsTheServersMessage() throws Exception {
		Screens.post(R.string.api_member_register, "id", "login@zalmerix.example", "password", "secret1", "nickname", "Login");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_email, "login@zalmerix.example");
		type(login, R.id.login_password, "wrong1");
		login.findViewById(R.id.btnLogin).performClick();
		// Polls until any toast exists; its text is then compared with the error_messages entry at
		// index 4.
		Screens.idleUntil("the error toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(login.getResources().getStringArray(R.array.error_messages)[4], ShadowToast.getTextOfLatestToast());
		assertEquals(null, Screens.prefs().getString("session_id", null));

		type(login, R.id.login_password, "secret1");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(TripListActivity.class.getName(), nextScreen(login).getComponent().getClassName());
		assertNotNull(Screens.prefs().getString("session_key", null));
		assertEquals("Login", Screens.prefs().getString("nickname", null));
		assertEquals(0, Screens.prefs().getInt("account_type", -1));
	}

	/**
	 * The guest button registers a guest_id once. A second login screen reuses the stored id but
	 * must get a new session_id, and account type 1 is stored for a guest.
	 */
	@Test
	public void guestIsRegisteredOnceAndLoggedIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		assertEquals(TripListActivity.class.getName(), nextScreen(login).getComponent().getClassName());
		String guestId = Screens.prefs().getString("guest_id", "");
		assertFalse(guestId.isEmpty());
		assertEquals(1, Screens.prefs().getInt("account_type", -1));
		// Kept so the session stored by the second guest login can be compared with it.
		String firstSession = Screens.prefs().getString("session_id", null);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.btnGuest).performClick();
		assertEquals(TripListActivity.class.getName(), nextScreen(again).getComponent().getClassName());
		assertEquals(guestId, Screens.prefs().getString("guest_id", ""));
		assertFalse(firstSession.equals(Screens.prefs().getString("session_id", null)));
	}

	@Test
	public void registerFollowsItsTicksOpensTheAgreementAndLogsTheNewMemberIn() throws Exception {
		Screens.context();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View button = register.findViewById(R.id.btnRegister);
		type(register, R.id.etEmail, "New@Zalmerix.example");
		type(register, R.id.etPassword, "abc12");
		type(register, R.id.etPasswordConfirm, "abc12");
		((CheckBox) register.findViewById(R.id.chkAgreement)).setChecked(true);
		// A five-character password (abc12) keeps the button off even with a matching confirmation
		// and the tick. Six characters (abc123) still need a nickname before the button turns on.
		assertFalse(button.isEnabled());
		type(register, R.id.etPassword, "abc123");
		type(register, R.id.etPasswordConfirm, "abc123");
		assertFalse(button.isEnabled());
		type(register, R.id.etNickName, "Newbie");
		assertTrue(button.isEnabled());

		// The agreement button starts WebActivity with the service-agreement string as its URL and
		// the user-agreement string as its title.
		register.findViewById(R.id.btnAgreement).performClick();
		Intent web = shadowOf(register).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(register.getString(R.string.service_agreement), web.getStringExtra(Constants.INTENT_URL));
		assertEquals(register.getString(R.string.user_agreement), web.getStringExtra(Constants.INTENT_TITLE));

		// Registering shows the welcome dialog. Its positive button logs the new member in and
		// opens the trip list.
		button.performClick();
		TextView title = (TextView) dialog().findViewById(R.id.dialogTitle);
		assertEquals(register.getString(R.string.register_ok_welcome_title), title.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
		assertEquals(TripListActivity.class.getName(), nextScreen(register).getComponent().getClassName());
		assertEquals("Newbie", Screens.prefs().getString("nickname", null));
		assertNotNull(Screens.prefs().getString("session_id", null));
		assertEquals(0, Screens.prefs().getInt("account_type", -1));
	}

	/**
	 * A confirmation that differs in its last character keeps the confirm icon INVISIBLE and the
	 * button off. Once the two match, the server refuses the taken e-mail with the error_messages
	 * entry at index 1, and no dialog is shown.
	 */
	@Test
	public void registerRejectsAMismatchedConfirmationAndAnEmailAlreadyRegistered() throws Exception {
		Screens.post(R.string.api_member_register, "id", "taken@zalmerix.example", "password", "secret1", "nickname", "Taken");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View button = register.findViewById(R.id.btnRegister);
		type(register, R.id.etEmail, "taken@zalmerix.example");
		type(register, R.id.etNickName, "Again");
		((CheckBox) register.findViewById(R.id.chkAgreement)).setChecked(true);
		type(register, R.id.etPassword, "abc123");
		type(register, R.id.etPasswordConfirm, "abc124");
		assertEquals(View.INVISIBLE, register.findViewById(R.id.ivPasswordConfirmCheck).getVisibility());
		assertFalse(button.isEnabled());

		type(register, R.id.etPasswordConfirm, "abc123");
		assertTrue(button.isEnabled());
		button.performClick();
		Screens.idleUntil("the error toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(register.getResources().getStringArray(R.array.error_messages)[1], ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/**
	 * The login screen passes the typed e-mail in lower case to the forgot screen (Forgot@ becomes
	 * forgot@). The new password is read from the mail text written to System.out, and it must
	 * lead to the reset screen on the next login.
	 */
	@Test
	public void forgottenPasswordIsReplacedAndMustBeChangedAtTheNextLogin() throws Exception {
		Screens.post(R.string.api_member_register, "id", "forgot@zalmerix.example", "password", "secret1", "nickname", "Forgot");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_email, "Forgot@zalmerix.example");
		login.findViewById(R.id.btnForgetPassword).performClick();
		Intent forgotIntent = shadowOf(login).getNextStartedActivity();
		assertEquals("forgot@zalmerix.example", forgotIntent.getStringExtra("email"));
		ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class, forgotIntent).setup().get();
		PrintStream console = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer at once.
		System.setOut(new PrintStream(mail, true));
		try {
			forgot.findViewById(R.id.btnResetPW).performClick();
			dialog().findViewById(R.id.dialogPositiveButton).performClick();
		} finally {
			// Restored in finally, so a failing click cannot leave later output going into the
			// buffer.
			System.setOut(console);
		}
		assertTrue(forgot.isFinishing());
		Matcher sent = Pattern.compile("\\[mail to forgot@zalmerix.example\\].*password: (\\S+)").matcher(mail.toString());
		// The pattern captures the first run of non-space characters after "password: ". On
		// failure, the whole mail text is the assertion message.
		assertTrue(mail.toString(), sent.find());

		// Clears the forgot screen's dialog so that dialog() below waits for the reset screen's
		// own dialog.
		ShadowDialog.reset();
		type(login, R.id.login_email, "forgot@zalmerix.example");
		type(login, R.id.login_password, sent.group(1));
		login.findViewById(R.id.btnLogin).performClick();
		Intent resetIntent = nextScreen(login);
		// A login with the mailed password opens ResetPasswordActivity instead of the trip list.
		assertEquals(ResetPasswordActivity.class.getName(), resetIntent.getComponent().getClassName());
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, resetIntent).setup().get();
		type(reset, R.id.etNewPassword, "newpass1");
		type(reset, R.id.etNewPassword1, "newpass1");
		reset.findViewById(R.id.btnModify).performClick();
		TextView title = (TextView) dialog().findViewById(R.id.dialogTitle);
		assertEquals(reset.getString(R.string.modify_pw_success), title.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
		assertEquals(TripListActivity.class.getName(), nextScreen(reset).getComponent().getClassName());
		// A direct API login with the new password must report reset_password 0, so the forced
		// change has been cleared.
		assertEquals(0, Screens.post(R.string.api_member_login, "id", "forgot@zalmerix.example", "password", "newpass1",
				"account_type", "0").getInt("reset_password"));
	}

	/**
	 * setText fires the view's TextWatchers, so screens that enable buttons while typing react as
	 * they would to typing.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Waits until the newest dialog is showing, then returns it. ShadowDialog only tracks the
	 * latest dialog.
	 */
	private static Dialog dialog() throws Exception {
		Screens.idleUntil("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * getNextStartedActivity consumes the intent, so the poll keeps it in next[0] rather than
	 * asking a second time.
	 */
	private static Intent nextScreen(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		Screens.idleUntil("the next screen", new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}
}
