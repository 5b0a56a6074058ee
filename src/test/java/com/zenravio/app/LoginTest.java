package com.zenravio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordenor.net.ClientCenter;
import com.zenravio.app.t.AccountHelper;
import com.zenravio.app.t.Consta;
import com.zenravio.app.v.InfoActivity;
import com.zenravio.app.v.LoginActivity;
import com.zenravio.app.v.MainActivity;
import com.zenravio.app.v.XYActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WebSession {
	private static final String PHONE = "13800000000";
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private String shown() {
		return ((TextView) main.findViewById(R.id.lastdaysshow)).getText().toString();
	}

	private boolean prompt() {
		return main.findViewById(R.id.lasttime).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.lastdaysshowset).getVisibility() == View.GONE;
	}

	private ShadowActivity.IntentForResult request;

	/** Clicks the main screen's login prompt, opens the login screen it asks for and ticks the agreement. */
	private LoginActivity openLogin() throws Exception {
		Wait.until("login prompt", this::prompt);
		main.findViewById(R.id.lasttime).performClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(2000, request.requestCode);
		controller.pause().stop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		assertFalse(login.findViewById(R.id.dogetpwd).isEnabled());
		login.findViewById(R.id.xy).performClick();
		return login;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** From a fresh start: opens the login screen and has the code sent to PHONE. */
	private LoginActivity askForCode() throws Exception {
		startMain();
		LoginActivity login = openLogin();
		type(login, R.id.loginuser, PHONE);
		login.findViewById(R.id.dogetpwd).performClick();
		Wait.until("code sent", () -> stub.lastCode(PHONE) != null);
		return login;
	}

	/** From a fresh start: asks for the code, logs in with it and hands the result back to the main screen. */
	private void logInThroughApp() throws Exception {
		LoginActivity login = askForCode();
		type(login, R.id.password, stub.lastCode(PHONE));
		login.findViewById(R.id.dologin).performClick();
		Wait.until("login screen closed", login::isFinishing);
		shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The result's message is handled first, so only the new login's reply ends the wait below.
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume(); // an expired account logs in again on resume
		Wait.until("main screen's login done", () -> Consta.loginstate != -2 && !prompt());
		shadowOf(main).clearNextStartedActivities();
	}

	@Test
	public void startWithoutSavedAccountShowsLoginPrompt() throws Exception {
		startMain();
		Wait.until("login prompt", this::prompt);
		assertEquals(-3, Consta.loginstate);
		main.findViewById(R.id.cl).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(0, stub.requests("login"));
	}

	@Test
	public void askingForTheCode() throws Exception {
		startMain();
		LoginActivity login = openLogin();
		assertTrue(login.findViewById(R.id.dogetpwd).isEnabled());
		login.findViewById(R.id.dogetpwd).performClick();
		assertEquals("请检查登入号码是否填写正确.", ShadowToast.getTextOfLatestToast());

		type(login, R.id.loginuser, PHONE);
		login.findViewById(R.id.dogetpwd).performClick();
		Wait.until("code sent", () -> "验证码已经通过短信发送到你的手机.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(stub.lastCode(PHONE).matches("\\d{6}"));
		assertFalse("15 s before the next code", login.findViewById(R.id.dogetpwd).isEnabled());

		// Blank passes the screen's check but the server refuses it.
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		second.findViewById(R.id.xy).performClick();
		type(second, R.id.loginuser, " ");
		second.findViewById(R.id.dogetpwd).performClick();
		Wait.until("refusal", () -> "获取验证码失败.原因:手机号码不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, stub.requests("get_password"));
	}

	@Test
	public void loginWithWrongCodeOrUnknownPhoneFails() throws Exception {
		LoginActivity login = askForCode();
		type(login, R.id.password, "x" + stub.lastCode(PHONE));
		login.findViewById(R.id.dologin).performClick();
		Wait.until("failure", () -> ShadowToast.showedToast("登录失败。") && ShadowToast.showedToast("验证码错误"));
		Wait.untilRequestsEnd();
		assertTrue(login.findViewById(R.id.dologin).isEnabled());

		type(login, R.id.loginuser, "13900000000");
		login.findViewById(R.id.dologin).performClick();
		Wait.until("unknown phone", () -> ShadowToast.showedToast("账号不存在,请先获取验证码"));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getResultIntent());
	}

	@Test
	public void loginWithRightCodeShowsAccountExpired() throws Exception {
		logInThroughApp();
		Wait.until("expired shown", () -> "账号已经到期,请联系客服.".equals(shown()) && !prompt());
		assertEquals(-1, Consta.loginstate);
		main.findViewById(R.id.cl).performClick();
		assertEquals("您的账号已过期,请联系客服!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		startMain(); // the main screen again, the expired session kept
		Wait.until("expired shown again", () -> "账号已经到期,请联系客服.".equals(shown()) && !prompt());
		assertEquals(-1, Consta.loginstate);
	}

	@Test
	public void loginWithPaidDaysShowsDaysLeft() throws Exception {
		stub.givePaidDays(PHONE, 30);
		logInThroughApp();
		Wait.until("days shown", () -> "剩余时间:30天".equals(shown()));
		assertEquals(30, Consta.loginstate);
	}

	@Test
	public void startWithSavedAccountLogsInAutomatically() throws Exception {
		stub.givePaidDays(PHONE, 7);
		logInThroughApp();
		Consta.USER = null; // the app starts again
		startMain();
		Wait.until("auto-login", () -> "剩余时间:7天".equals(shown()) && !prompt());
		assertEquals(2, stub.requests("login"));

		// The saved code is no longer good once a new one has been asked for.
		post(ClientCenter.requestOfGetPassword(PHONE, "1", "1"));
		Consta.USER = null;
		startMain();
		Wait.until("failed auto-login", () -> prompt() && ShadowToast.showedToast("登录失败.原因:验证码错误"));
		assertEquals(-3, Consta.loginstate);
	}

	@Test
	public void loginQuestionShowsAndItsCancelClosesTheScreen() {
		Activity screen = Robolectric.buildActivity(XYActivity.class).setup().get();
		new AccountHelper().showLoginDialog(screen);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("账号未登录,是否登录?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void staleSessionShowsOtherPhoneDialogAndClearsSavedAccount() throws Exception {
		logInThroughApp();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(PHONE, app.getSharedPreferences(Consta.ACCOUNTFILE, 0).getString(Consta.USERKEY, ""));
		post(ClientCenter.requestOfLogin(PHONE, stub.lastCode(PHONE))); // the same account on another phone

		main.findViewById(R.id.zx).performClick();
		Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Wait.until("other phone dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("账号在别的手机登录.如果不是你本人登录,请联系客服.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Wait.untilRequestsEnd();
		assertEquals("", app.getSharedPreferences(Consta.ACCOUNTFILE, 0).getString(Consta.USERKEY, ""));
	}
}
