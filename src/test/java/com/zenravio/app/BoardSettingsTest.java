package com.zenravio.app;

import static com.zenravio.app.StrategyInfoTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.tordenor.net.ClientCenter;
import com.zenravio.app.t.Consta;
import com.zenravio.app.v.ContactActivity;
import com.zenravio.app.v.LoginActivity;
import com.zenravio.app.v.SystemConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The message board (ContactActivity) and the push settings (SystemConfigActivity), against the web stub. */
@RunWith(RobolectricTestRunner.class)
public class BoardSettingsTest extends WebSession {
	private static final String PHONE = "13900000002";

	/** Opens the board on its message tab, once its first list load is in. */
	private ContactActivity openBoard(final int rows) throws Exception {
		ContactActivity board = Robolectric.buildActivity(ContactActivity.class).setup().get();
		board.findViewById(R.id.infolabel2).performClick();
		final ListView list = (ListView) board.findViewById(R.id.liuyanlistview);
		Wait.until("list loaded", () -> rows == 0 ? "没有更多数据。".equals(ShadowToast.getTextOfLatestToast())
				: rows(list, R.id.contenttextview).size() == rows);
		return board;
	}

	private static void send(Activity board, String text) {
		((EditText) board.findViewById(R.id.liuyanedit)).setText(text);
		board.findViewById(R.id.liuyansend).performClick();
	}

	@Test
	public void boardListsNewestFirstAndTakesAMessage() throws Exception {
		logIn(stub, PHONE, 30);
		post(ClientCenter.requestOfLeaveMessage("第一条"));
		post(ClientCenter.requestOfLeaveMessage("第二条"));
		ContactActivity board = openBoard(2);
		final ListView list = (ListView) board.findViewById(R.id.liuyanlistview);
		assertEquals(Arrays.asList("第二条", "第一条"), rows(list, R.id.contenttextview));
		assertEquals(Arrays.asList(PHONE, PHONE), rows(list, R.id.phoneview));
		assertTrue(rows(list, R.id.timetextview).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		send(board, "第三条");
		Wait.until("sent", () -> "留言提交成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) board.findViewById(R.id.liuyanedit)).getText().toString());
		Wait.until("reloaded", () -> rows(list, R.id.contenttextview).size() == 3);
		assertEquals(Arrays.asList("第三条", "第二条", "第一条"), rows(list, R.id.contenttextview));
	}

	@Test
	public void messageRefusedWhenEmptyExpiredOrNotLoggedIn() throws Exception {
		ContactActivity board = openBoard(0);
		Consta.loginstate = 5;
		send(board, "  ");
		assertEquals("请输入留言!", ShadowToast.getTextOfLatestToast());
		Consta.loginstate = -1;
		send(board, "过期了");
		assertEquals("您的账号已过期,请联系客服!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stub.requests("leave_message"));

		Consta.loginstate = -3;
		send(board, "未登录");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("留言需要登录,跳转到登录界面?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult login = shadowOf(board).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(8888, login.requestCode);
	}

	@Test
	public void messageRefusedForAStaleSessionIsNotReportedAsSent() throws Exception {
		logIn(stub, PHONE, 30);
		// The same account logs in on another phone: this app's session goes stale.
		post(ClientCenter.requestOfLogin(PHONE, stub.lastCode(PHONE)));
		ContactActivity board = openBoard(0);
		int loads = stub.requests("get_message");
		send(board, "别的手机");
		Wait.until("other phone dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("账号在别的手机登录.如果不是你本人登录,请联系客服.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("留言提交成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(loads, stub.requests("get_message"));
	}

	@Test
	public void resumingOrTheMessageTabShowsTheFirstPageAgain() throws Exception {
		logIn(stub, PHONE, 30);
		List<String> firstPage = new ArrayList<String>();
		for (int i = 0; i < 21; i++) {
			post(ClientCenter.requestOfLeaveMessage("留言 " + i));
			firstPage.add(0, "留言 " + i);
		}
		firstPage.remove(20);
		ActivityController<ContactActivity> c = Robolectric.buildActivity(ContactActivity.class).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.liuyanlistview);
		Wait.until("first page", () -> rows(list, R.id.contenttextview).size() == 20);
		int loads = stub.requests("get_message");

		StrategyInfoTest.clickFooter(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the next page is asked for
		Wait.untilAnswered(stub, "get_message", loads + 1);
		c.pause().resume();
		Wait.untilAnswered(stub, "get_message", loads + 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(firstPage, rows(list, R.id.contenttextview));

		// The message tab shows the list from its first page again, and the next page follows it.
		c.get().findViewById(R.id.infolabel2).performClick();
		Wait.until("first page again", () -> rows(list, R.id.contenttextview).size() == 20);
		StrategyInfoTest.clickFooter(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Wait.untilAnswered(stub, "get_message", loads + 4);
		shadowOf(Looper.getMainLooper()).idle();
		firstPage.add("留言 0");
		assertEquals(firstPage, rows(list, R.id.contenttextview));
	}

	@Test
	public void settingsTicksAreKeptAndSentOnPause() throws Exception {
		logIn(stub, PHONE, 30);
		ActivityController<SystemConfigActivity> c = Robolectric.buildActivity(SystemConfigActivity.class).setup();
		CheckBox chk2 = (CheckBox) c.get().findViewById(R.id.chk2show);
		assertTrue(chk2.isChecked());
		chk2.performClick();
		c.pause();
		Wait.until("push level sent", () -> "61".equals(stub.pushLevel(PHONE)));
		Wait.until("applied", () -> "设置应用成功!".equals(ShadowToast.getTextOfLatestToast()));
		Wait.untilRequestsEnd();

		Activity again = Robolectric.buildActivity(SystemConfigActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.chk2show)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.chk1show)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.chk6show)).isChecked());
	}

	@Test
	public void tickingType5LeavesType6Off() throws Exception {
		Consta.MSGRECIVE = 15;
		Consta.saveMSGConfig();
		Activity s = Robolectric.buildActivity(SystemConfigActivity.class).setup().get();
		CheckBox chk6 = (CheckBox) s.findViewById(R.id.chk6show);
		assertFalse(chk6.isChecked());
		s.findViewById(R.id.chk5show).performClick();
		assertEquals(31, Consta.MSGRECIVE);
		assertFalse(chk6.isChecked());
	}
}
