/*
 * Tests the update check, both from SystemConfigActivity's version button and from VersoinServices
 * after a login, with the web stub's version set for each case. clickVersion sets the version,
 * taps the button, and builds NowCheckServices from the recorded intent, because Robolectric only
 * records the bind. A newer version shows a system-alert AlertDialog whose positive button
 * downloads into the files directory and starts the package installer. The same or an older
 * version, or a failed request, shows a toast instead. setUp turns the check on and clears
 * VersoinServices' login flag before each test.
 */
package com.zenravio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenravio.app.s.NowCheckServices;
import com.zenravio.app.s.VersoinServices;
import com.zenravio.app.t.Consta;
import com.zenravio.app.v.LoginActivity;
import com.zenravio.app.v.SystemConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VersionTest extends WebSession {
	private Application app;
	private SystemConfigActivity config;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Consta.ischeckversion = true;
		VersoinServices.setLogin(false);
	}

	/** Sets the server's version, clicks the settings' version button and binds the service as the host would. */
	private void clickVersion(String version) {
		stub.setVersion(version);
		// One settings screen is reused, so repeated clicks in a test go through the same
		// activity.
		if (config == null)
			config = Robolectric.buildActivity(SystemConfigActivity.class).setup().get();
		config.findViewById(R.id.versionbtn).performClick();
		Intent bound = shadowOf(app).getNextStartedService();
		assertEquals(NowCheckServices.class.getName(), bound.getComponent().getClassName());
		// Binding the service is what runs the check.
		Robolectric.buildService(NowCheckServices.class, bound).create().bind();
	}

	private static AlertDialog awaitNewDialog(AlertDialog old) throws Exception {
		// old is the dialog seen before, so only a newly shown dialog ends the wait; null accepts
		// the first.
		Wait.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != old
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
		return dialog;
	}

	@Test
	public void newerServerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
		clickVersion("1.0.1");
		AlertDialog dialog = awaitNewDialog(null);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		File apk = new File(install.getData().getPath());
		assertEquals(app.getFilesDir(), apk.getParentFile());
		// The saved file must hold exactly this package text.
		assertEquals("zenravio update package", new String(Files.readAllBytes(apk.toPath()), "US-ASCII"));
	}

	@Test
	public void sameOrOlderVersionIsCurrentAndAFailedRequestSaysSo() throws Exception {
		// Installed 1.0: the numbers are compared part by part, not as text.
		String[] notNewer = { "1.0", "1.0.0", "0.9", "0.10" };
		for (int i = 0; i < notNewer.length; i++) {
			// Each pass adds one toast, so pass i waits for i + 1 toasts in all.
			final int toasts = i + 1;
			clickVersion(notNewer[i]);
			Wait.until("the toast for " + notNewer[i], () -> ShadowToast.shownToastCount() == toasts);
			assertEquals(notNewer[i], "当前已是最新版本!", ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		clickVersion("1.9");
		AlertDialog dialog = awaitNewDialog(null);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button starts no installer.
		assertNull(shadowOf(app).peekNextStartedActivity());

		// With the stub stopped, the request fails and the failure toast is shown.
		stub.stop();
		clickVersion("2.0");
		Wait.until("the failure toast", () -> "版本检查失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void afterLoginTheCheckRunsOnceIn12Hours() throws Exception {
		stub.setVersion("1.1");
		Intent idle = new Intent(app, VersoinServices.class);
		// Never logged in: no check.
		Robolectric.buildService(VersoinServices.class, idle).create().startCommand(0, 1);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.iagree)).setChecked(true);
		((EditText) login.findViewById(R.id.loginuser)).setText("13800000001");
		login.findViewById(R.id.dogetpwd).performClick();
		Wait.until("the SMS code", () -> stub.lastCode("13800000001") != null);
		// Asking for an SMS code does not trigger a version check.
		assertEquals(0, stub.requests("get_version_info"));
		((EditText) login.findViewById(R.id.password)).setText(stub.lastCode("13800000001"));
		login.findViewById(R.id.dologin).performClick();
		// A successful login starts VersoinServices, and that start makes the first check.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(VersoinServices.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(VersoinServices.class, started).create().startCommand(0, 1);
		AlertDialog first = awaitNewDialog(null);
		assertEquals(1, stub.requests("get_version_info"));

		// Started again (MainActivity.onResume) within 12 hours: no check.
		Robolectric.buildService(VersoinServices.class, idle).create().startCommand(0, 1);
		// Running the main looper lets any work from the second start run; the count of 2 below
		// shows it made no request.
		shadowOf(Looper.getMainLooper()).idle();
		// 13 hours after the last check: it checks again.
		Consta.setLastCheckUpdate(app, System.currentTimeMillis() - 13 * 60 * 60 * 1000L);
		Robolectric.buildService(VersoinServices.class, idle).create().startCommand(0, 1);
		assertNotSame(first, awaitNewDialog(first));
		assertEquals(2, stub.requests("get_version_info"));
	}
}
