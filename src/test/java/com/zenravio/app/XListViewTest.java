/*
 * Tests XListView's pull-down header and load-more footer through CLActivity and ContactActivity,
 * after a login in @Before. pull sends synthetic touches: a press at y=10, moves in 15 px steps,
 * then a release, and returns the header hint read just before the release. List counts include
 * the header and footer, so a page of 20 rows counts as 22.
 */
package com.zenravio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenravio.app.cv.XListView;
import com.zenravio.app.v.CLActivity;
import com.zenravio.app.v.ContactActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull-down header and the load-more footer, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest extends WebSession {
	private static final String MOBILE = "13900000003";

	@Before
	public void logIn() {
		WebSession.logIn(stub, MOBILE, 30);
	}

	@Test
	public void strategiesPullReloadsFirstPageAndFooterAppendsNext() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		// Two full pages of 20 (the data file may add more for today).
		for (int i = 0; i < 40; i++) {
			stub.addStrategy(1, today, String.format(Locale.US, "10:%02d:30", i), "策略" + i, 1);
		}
		CLActivity a = Robolectric.buildActivity(CLActivity.class).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.infolist);
		// Counts include the header and the footer.
		Wait.until("page 1", () -> list.getCount() == 22);

		// The footer shows its loading text at once, before the reply comes.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(a.getString(R.string.load2), text(list, R.id.xlistview_footer_hint_textview));
		Wait.until("page 2 appended", () -> list.getCount() == 42);

		int asked = stub.requests("get_strategy_info");
		// A 45 px pull keeps the pull hint and does not refresh; a 90 px pull reaches the release
		// hint and refreshes, which disables the list.
		assertEquals(a.getString(R.string.pull), pull(list, 45));
		assertTrue("a short pull does not refresh", list.isEnabled());
		assertEquals(a.getString(R.string.pull2), pull(list, 90));
		assertFalse("onRefresh disables the list", list.isEnabled());

		// Moving the main looper's clock on by a second lets delayed tasks after the refresh run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Wait.until("page 1 again", () -> list.getCount() == 22);
		assertTrue(list.isEnabled());
		// The pull made exactly one new request, reloading only the first page.
		assertEquals(asked + 1, stub.requests("get_strategy_info"));
		assertEquals(a.getString(R.string.pull), text(list, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void messageBoardPullDoesNothing() throws Exception {
		ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
		XListView list = (XListView) a.findViewById(R.id.liuyanlistview);
		Wait.until("first page asked", () -> stub.requests("get_message") == 1);

		assertEquals(a.getString(R.string.pull), pull(list, 90));
		assertTrue(list.isEnabled());
		// Even after 1.5 seconds of main-looper time, the pull has made no new request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, stub.requests("get_message"));
	}

	/** Drags down by the given pixels from the top and lets go; returns the header hint seen before release. */
	private static String pull(XListView list, int by) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Traced: with by = 45 the moves go to y = 25, 40, 55; with by = 90 they go to 25 and on
		// to 100, six moves.
		for (int y = 25; y <= 10 + by; y += 15) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		String hint = text(list, R.id.xlistview_header_hint_textview);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + by, 0));
		return hint;
	}

	private static String text(XListView list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}
}
