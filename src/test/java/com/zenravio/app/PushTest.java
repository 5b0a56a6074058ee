/*
 * Drives the app under Robolectric against a local push server and the web stub that WebSession
 * provides. setUp points the app's push host and port at the push server. webLogin opens the main
 * screen, which starts NotificationService, then walks the SMS-code login so the service's push
 * client comes online. Each test pushes messages and polls the shadow NotificationManager until
 * one notification with the expected text shows, then checks its sound and vibrate defaults and
 * the intent it opens. tearDown destroys the service and waits for the client to drop before
 * stopping the server.
 */
package com.zenravio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import com.zenravio.app.s.NotificationService;
import com.zenravio.app.t.Consta;
import com.zenravio.app.v.CLActivity;
import com.zenravio.app.v.LoginActivity;
import com.zenravio.app.v.MainActivity;
import com.zenravio.app.v.SystemConfigActivity;
import com.zenravio.stubs.PushServerStub;
import java.util.List;
import org.jivesoftware.smack.SmackConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends WebSession {
    private static final String MOBILE = "13800138000";
    private PushServerStub push;
    private Application app;
    private NotificationManager notes;
    private ServiceController<NotificationService> service;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // The push server checks passwords with the web stub's checkPassword, so only a code the
        // web stub issued lets the client log in. The stub is already set because JUnit runs
        // WebSession's @Before first.
        push = PushServerStub.start(stub::checkPassword);
        // These statics are read when the service connects, so they must be set before webLogin
        // builds the service; the port is whichever one the push server took.
        Consta.IMIP = "127.0.0.1";
        Consta.IMPORT = push.port();
        // A short Smack reply timeout lets a lost reply fail well inside Wait.until's 10-second
        // limit.
        SmackConfiguration.setPacketReplyTimeout(2000);
        app = RuntimeEnvironment.getApplication();
        notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        // service stays null when a test fails before webLogin builds it, and then there is no
        // client to wait for.
        if (service != null) {
            service.destroy();
            // The server must see the client leave before it is stopped, so no client stays online
            // into the next test.
            Wait.until("push client gone", () -> !push.isOnline(MOBILE));
        }
        push.stop();
    }

    /** The main screen starts the push service; a paid web login through the login screen connects it. */
    private void webLogin() throws Exception {
        // The paid days must be granted before the login, so that the login reply carries them.
        stub.givePaidDays(MOBILE, 30);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric only records the service start, so the test builds NotificationService from
        // that same intent and asserts it is the one MainActivity asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

        // With no login yet, tapping this opens LoginActivity for a result; its intent is picked
        // up and the login screen is built from it.
        main.get().findViewById(R.id.cl).performClick();
        Intent toLogin = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.loginuser)).setText(MOBILE);
        ((CheckBox) login.findViewById(R.id.iagree)).setChecked(true);
        // Asks for the SMS code; Wait.until runs the main looper so the request's callback can
        // run.
        login.findViewById(R.id.dogetpwd).performClick();
        Wait.until("SMS code", () -> stub.lastCode(MOBILE) != null);
        ((EditText) login.findViewById(R.id.password)).setText(stub.lastCode(MOBILE));
        login.findViewById(R.id.dologin).performClick();
        // The login screen finishes itself once the web login succeeds.
        Wait.until("web login", login::isFinishing);
        // Robolectric does not hand results back on its own, so the login result is given to the
        // main screen here. The push login awaited on the next line depends on this step.
        shadowOf(main.get()).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Wait.until("push login", () -> push.isOnline(MOBILE));
    }

    /**
     * Exactly one notification is required: later pushes replace the earlier notification rather
     * than adding one, as the second test shows when its second push still leaves one.
     */
    private Notification waitForNotification(String text) throws Exception {
        Wait.until("notification " + text, () -> {
            List<Notification> all = shadowOf(notes).getAllNotifications();
            return all.size() == 1 && text.equals(shadowOf(all.get(0)).getContentText().toString());
        });
        return shadowOf(notes).getAllNotifications().get(0);
    }

    @Test
    public void pushAfterWebLoginNotifiesAndOpensThatPair() throws Exception {
        // sent before the login: the server keeps it until the client is online
        push.push(MOBILE, "09:30:15.250", 2, 2, "买入 1.2650");
        webLogin();
        // Traced: "09:30:15.250" is cut to seconds, pair 2 shows as GBPUSD, and type 2 shows as
        // 人工信号.
        Notification note = waitForNotification("09:30:15 GBPUSD 人工信号-买入 1.2650");
        assertEquals(Notification.DEFAULT_SOUND, note.defaults); // no notice mode kept yet: sound

        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("symbol", -999));
        Intent tapAgain = new Intent(open); // the app clears the symbol of the intent it handled

        // A new main screen built from the notification's intent at once opens CLActivity for pair
        // 2.
        Activity started = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent cl = shadowOf(started).getNextStartedActivity();
        assertEquals(CLActivity.class.getName(), cl.getComponent().getClassName());
        assertEquals(2, cl.getIntExtra("symbol", -999));

        // The main screen that is already there opens the pair too.
        shadowOf(main.get()).clearNextStartedActivities();
        main.pause().newIntent(tapAgain).resume(); // as Android hands a new intent to a resumed activity
        cl = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CLActivity.class.getName(), cl.getComponent().getClassName());
        assertEquals(2, cl.getIntExtra("symbol", -999));
    }

    /**
     * The settings radio buttons set the notice mode for later pushes: radiobtnnon gives defaults
     * 0, and radiobtnboth gives sound and vibrate.
     */
    @Test
    public void noticeModeKeptInSettingsBecomesTheDefaults() throws Exception {
        webLogin();
        SystemConfigActivity config = Robolectric.buildActivity(SystemConfigActivity.class).setup().get();
        config.findViewById(R.id.radiobtnnon).performClick();
        // Pair 5 with type 1 is expected as "XAUUSD 机器信号"; pair 6 with type 3 is expected as "白银
        // 开仓策略信息".
        push.push(MOBILE, "10:00:00", 5, 1, "卖出");
        assertEquals(0, waitForNotification("10:00:00 XAUUSD 机器信号-卖出").defaults);

        config.findViewById(R.id.radiobtnboth).performClick();
        push.push(MOBILE, "10:05:00", 6, 3, "观望");
        Notification note = waitForNotification("10:05:00 白银 开仓策略信息-观望");
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, note.defaults);
        assertEquals(6, shadowOf(note.contentIntent).getSavedIntent().getIntExtra("symbol", -999));
    }
}
