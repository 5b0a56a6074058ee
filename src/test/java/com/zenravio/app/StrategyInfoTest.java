/*
 * Checks the lists of CLActivity and InfoActivity against the web stub. Each test seeds data into
 * the stub, builds the screen, and lets Wait.until run the main looper until the rows show. rows
 * reads one view's text from each data row by unwrapping the HeaderViewListAdapter, so the header
 * and footer never count. clickFooter and clickTwice copy user taps; clickTwice holds the main
 * looper between two replies to check that only the later choice's rows remain. Dates come from
 * the clock, so day(0) is the run's today and day(-1) is the day before.
 */
package com.zenravio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravio.app.t.Consta;
import com.zenravio.app.v.CLActivity;
import com.zenravio.app.v.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Strategies for a pair and a date (CLActivity), calendar and news (InfoActivity), against the web stub. */
@RunWith(RobolectricTestRunner.class)
public class StrategyInfoTest extends WebSession {
	static final String PHONE = "13900000001";
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/** The text of view id in each data row the list's adapter gives (header and footer left out). */
	static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Before the screen sets an adapter there are no rows, so an empty list comes back.
		if (list.getAdapter() == null)
			return texts;
		// The cast relies on the ListView having a header or footer, which makes it wrap its
		// adapter.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++)
			texts.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	/** Clicks the list's load-more footer, as the user does. */
	static void clickFooter(ListView list) {
		// The footer is the last position of the outer adapter, after the wrapped data rows.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Clicks first, then second once first's reply is in but not yet shown; then shows what both brought. */
	private void clickTwice(Activity a, int first, int second, String function, int answered) throws Exception {
		a.findViewById(first).performClick();
		// answered is the count of calls already made, so answered + 1 means the first click's
		// reply is in. Since untilAnswered does not run the main looper, its callback stays
		// queued.
		Wait.untilAnswered(stub, function, answered + 1);
		a.findViewById(second).performClick();
		Wait.untilAnswered(stub, function, answered + 2);
		// Running the main looper now delivers both queued replies in order.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String day(int offset) {
		// Each day is 86400000 ms, so day(-1) is the date 24 hours ago.
		return DAY.format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	@Test
	public void strategiesOfAPairPagedAndThePreviousDay() throws Exception {
		logIn(stub, PHONE, 30);
		List<String> today = new ArrayList<String>();
		// 21 rows make one page of 20 plus one. Types 1 + i % 3 cycle through 1, 2, 3, so row 0 is
		// 机器信号 and row 2 is 开仓策略信息.
		for (int i = 0; i < 21; i++) {
			today.add("白银 " + i);
			stub.addStrategy(6, day(0), String.format("10:%02d:00", i), "白银 " + i, 1 + i % 3);
		}
		stub.addStrategy(6, day(-1), "16:00:00", "白银 昨日", 2);
		stub.addStrategy(1, day(0), "09:00:00", "欧元 今日", 1);
		// The screen opens on pair 1 first: its row shows and no 白银 row does.
		Activity cl = Robolectric.buildActivity(CLActivity.class).setup().get();
		final ListView list = (ListView) cl.findViewById(R.id.infolist);
		Wait.until("EURUSD today", () -> rows(list, R.id.content).contains("欧元 今日"));
		assertFalse(rows(list, R.id.content).contains("白银 0"));
		// A second pair picked while the first pair's reply is not yet shown: only the second pair's rows stay.
		List<String> eurusd = rows(list, R.id.content);
		// answered is 1 because opening the screen already made one get_strategy_info call.
		clickTwice(cl, R.id.cl6, R.id.cl1, "get_strategy_info", 1);
		assertEquals(eurusd, rows(list, R.id.content));

		cl.findViewById(R.id.cl6).performClick();
		Wait.until("first page", () -> rows(list, R.id.content).size() == 20);
		assertEquals(today.subList(0, 20), rows(list, R.id.content));
		assertEquals("10:00:00", rows(list, R.id.time).get(0));
		assertEquals("机器信号", rows(list, R.id.type).get(0));
		assertEquals("开仓策略信息", rows(list, R.id.type).get(2));

		clickFooter(list);
		Wait.until("second page", () -> rows(list, R.id.content).size() == 21);
		assertEquals(today, rows(list, R.id.content));
		// With all 21 rows loaded, a second footer click finds nothing more and shows the end
		// toast.
		clickFooter(list);
		Wait.until("end of the list", () -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
		// Waiting for every request to end keeps a late reply from changing the count checked
		// next.
		Wait.untilRequestsEnd();
		assertEquals(21, rows(list, R.id.content).size());

		// timeback moves the date back one day and reloads that day's rows.
		cl.findViewById(R.id.timeback).performClick();
		assertEquals(day(-1), ((TextView) cl.findViewById(R.id.timebtn)).getText().toString());
		Wait.until("yesterday", () -> rows(list, R.id.content).contains("白银 昨日"));
		assertEquals(1, rows(list, R.id.content).size());
	}

	@Test
	public void calendarAndNewsOfTheDay() throws Exception {
		Consta.loadUser();
		// The JSON fields appear in the row as importance, previous, forecast and result in
		// rlitemset1 to rlitemset4.
		stub.addCalendar(day(0), "20:00:00", "{\"title\":\"测试 利率决议\",\"importance\":\"高\","
				+ "\"previous\":\"1.0%\",\"forecast\":\"1.1%\",\"result\":\"1.2%\"}");
		stub.addCalendar(day(0), "20:30:00", "暂无详情");
		stub.addCalendar(day(-1), "20:00:00", "{\"title\":\"昨日 日历\"}");
		stub.addNews(day(0), "18:00:00", "测试 要闻");
		stub.addNews(day(-1), "18:00:00", "昨日 要闻");
		Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		final ListView list = (ListView) info.findViewById(R.id.infolist);
		Wait.until("calendar", () -> rows(list, R.id.title).contains("测试 利率决议"));

		// infolabel2 switches to news, and infolabel1 back to the calendar; each switch reloads,
		// which is why two calendar calls are counted.
		info.findViewById(R.id.infolabel2).performClick();
		Wait.until("news", () -> rows(list, R.id.content).contains("测试 要闻"));
		assertFalse(rows(list, R.id.content).contains("昨日 要闻"));
		assertEquals("18:00:00", rows(list, R.id.time).get(rows(list, R.id.content).indexOf("测试 要闻")));

		info.findViewById(R.id.infolabel1).performClick();
		Wait.until("calendar again", () -> rows(list, R.id.title).contains("测试 利率决议"));
		List<String> titles = rows(list, R.id.title);
		int i = titles.indexOf("测试 利率决议");
		assertEquals("20:00:00", rows(list, R.id.time).get(i));
		assertEquals("高", rows(list, R.id.rlitemset1).get(i));
		assertEquals("1.0%", rows(list, R.id.rlitemset2).get(i));
		assertEquals("1.1%", rows(list, R.id.rlitemset3).get(i));
		assertEquals("1.2%", rows(list, R.id.rlitemset4).get(i));
		// Info that is not JSON shows as the title; another day's entry is not listed.
		assertEquals(i + 1, titles.indexOf("暂无详情"));
		assertFalse(titles.contains("昨日 日历"));
		assertEquals(2, stub.requests("get_financial_calendars"));

		// A second day picked while the first day's reply is not yet shown: only the second day's rows stay.
		clickTwice(info, R.id.timeback, R.id.timenext, "get_financial_calendars", 2);
		assertEquals(titles, rows(list, R.id.title));
	}

	@Test
	public void rowsAreAddedOnTheMainThreadOnly() throws Exception {
		Consta.loadUser();
		Activity info = Robolectric.buildActivity(InfoActivity.class).create().start().resume().get();
		final ListView list = (ListView) info.findViewById(R.id.infolist);
		// The wait does not run the main looper, so the reply has arrived but its rows are still
		// queued on the main thread.
		Wait.untilAnswered(stub, "get_financial_calendars", 1);
		// Until the main looper runs, the adapter shows only the header and the footer.
		assertEquals(2, list.getAdapter().getCount());
		Wait.until("today's calendar", () -> list.getAdapter().getCount() > 2);
	}
}
