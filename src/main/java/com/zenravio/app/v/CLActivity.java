/*
 * Shows a paged list of trade strategies for one of six currency pairs on one chosen date, fetched
 * on a background thread and handed to the main thread through a Handler. Choosing a pair,
 * stepping or picking the date, pulling to refresh and most resumes call loadCLData(true), which
 * bumps the loads counter and empties the shared data list, while pull-to-load-more calls
 * loadCLData(false) to ask for the current page. Each reply carries the load count and page it was
 * asked with, so the handler accepts only the page it expects for the current load and then
 * advances page. The adapter is built in onResume and detached in onPause, so loadCLData relies on
 * onResume having run first.
 */
package com.zenravio.app.v;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.app.R;
import com.zenravio.app.cv.MyHorizontalScrollView;
import com.zenravio.app.cv.XListView;
import com.zenravio.app.t.AccountHelper;
import com.zenravio.app.t.CTool;
import com.zenravio.app.v.adapter.ClAdapter;
import com.tordenor.bo.TradeStrategyBO;
import com.tordenor.net.ClientCenter;
import com.tordenor.net.Httpcallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CLActivity extends BaseActivity implements
		android.view.View.OnClickListener, XListView.IXListViewListener {

	private static final String TAG = CLActivity.class.getSimpleName();
	
	// 后退
	private ImageView timeback;
	private LinearLayout btnback;

	// 选择日期
	private LinearLayout btndate;
	private TextView timebtn;
	private LinearLayout cl1set, cl2set, cl3set, cl4set, cl5set, cl6set;

	// 前进
	private ImageView timenext;

	private MyHorizontalScrollView horizontalScrollView;
	private XListView xlistview;

	private List<TradeStrategyBO> data = new ArrayList<TradeStrategyBO>();
	/**
	 * Pair sent with every request; EURUSD until another pair is chosen.
	 */
	private ClAdapter.TYPE type = ClAdapter.TYPE.EURUSD;
	private ClAdapter adapter = null;
	/**
	 * Fixed time sent with every request alongside date.
	 */
	private String time = "00:00";
	
	// 分页数
	private final int COUNT = 20;
	
	/**
	 * Next page to ask for, starting at 1; only the handler advances it when it accepts a page,
	 * and every clearing load resets it.
	 */
	private int page = 1;

	// 清空列表的次数: 之前发出的请求的回复不再加入
	private int loads = 0;

	/**
	 * Date as yyyy-MM-dd, reset to today on each resume and read by the request thread when it
	 * runs.
	 */
	private String date;

	/**
	 * Used to parse and format, so a date string without zero padding comes back padded.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	private TextView cl1, cl2, cl3, cl4, cl5, cl6;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// A non-empty page of results.
			case 1000:
				// A reply to a request made before the list was last cleared, or to a page that is
				// already in, is dropped.
				if (msg.arg1 != loads || msg.arg2 != page)
					break;
				// Example: with page 1, a reply tagged page 1 is accepted and page becomes 2; a
				// second load-more sent before that reply arrived was also tagged 1 and is now
				// dropped.
				page++;

				// The list parsed in loadCLData's success callback.
				ArrayList<TradeStrategyBO> temp = (ArrayList<TradeStrategyBO>) msg.obj;

				data.addAll(temp);
				adapter.notifyDataSetChanged();
				break;
			// Sent when a reply is empty; selecting position getCount scrolls the list to its end.
			case 1001:
				int xcount = xlistview.getCount();
				xlistview.setSelection(xcount);
				break;
			}

		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cl);

		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 后退图标
		btnback = (LinearLayout) findViewById(R.id.btnback);
		btnback.setOnClickListener(this);

		cl1set = (LinearLayout) findViewById(R.id.cl1set);
		cl2set = (LinearLayout) findViewById(R.id.cl2set);
		cl3set = (LinearLayout) findViewById(R.id.cl3set);
		cl4set = (LinearLayout) findViewById(R.id.cl4set);
		cl5set = (LinearLayout) findViewById(R.id.cl5set);
		cl6set = (LinearLayout) findViewById(R.id.cl6set);

		cl1 = (TextView) findViewById(R.id.cl1);
		cl2 = (TextView) findViewById(R.id.cl2);
		cl3 = (TextView) findViewById(R.id.cl3);
		cl4 = (TextView) findViewById(R.id.cl4);
		cl5 = (TextView) findViewById(R.id.cl5);
		cl6 = (TextView) findViewById(R.id.cl6);

		cl1.setOnClickListener(this);
		cl2.setOnClickListener(this);
		cl3.setOnClickListener(this);
		cl4.setOnClickListener(this);
		cl5.setOnClickListener(this);
		cl6.setOnClickListener(this);

		// 列表
		xlistview = (XListView) findViewById(R.id.infolist);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setDividerHeight(10);

		// 时间按钮
		timebtn = (TextView) findViewById(R.id.timebtn);
		timeback = (ImageView) findViewById(R.id.timeback);
		timenext = (ImageView) findViewById(R.id.timenext);

		timebtn.setOnClickListener(this);
		timeback.setOnClickListener(this);
		timenext.setOnClickListener(this);

		// 日期按钮
		btndate = (LinearLayout) findViewById(R.id.btndate);
		btndate.setOnClickListener(this);

		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView);
		
	}

	/**
	 * 标识选中当前的货币对
	 * @param v
	 */
	private void changeBg(View v) {
		
		cl1set.setBackgroundColor(Color.TRANSPARENT);
		cl2set.setBackgroundColor(Color.TRANSPARENT);
		cl3set.setBackgroundColor(Color.TRANSPARENT);
		cl4set.setBackgroundColor(Color.TRANSPARENT);
		cl5set.setBackgroundColor(Color.TRANSPARENT);
		cl6set.setBackgroundColor(Color.TRANSPARENT);

		// Callers pass the pair's container, not the clicked text view, so the container gets the
		// highlight.
		v.setBackgroundResource(R.drawable.btn_options);
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {

		case R.id.cl1:
			type = ClAdapter.TYPE.EURUSD;
			changeBg(cl1set);
			loadCLData(true);
			break;

		case R.id.cl2:
			type = ClAdapter.TYPE.GBPUSD;
			changeBg(cl2set);
			loadCLData(true);
			break;

		case R.id.cl3:
			type = ClAdapter.TYPE.AUDUSD;
			changeBg(cl3set);
			loadCLData(true);
			break;

		case R.id.cl4:
			type = ClAdapter.TYPE.USDJPY;
			changeBg(cl4set);
			loadCLData(true);
			break;

		case R.id.cl5:
			type = ClAdapter.TYPE.XAUUSD;
			changeBg(cl5set);
			loadCLData(true);
			break;

		case R.id.cl6:
			type = ClAdapter.TYPE.XAGUSD;
			changeBg(cl6set);
			loadCLData(true);
			break;

		case R.id.btnback:
			finish();
			break;

		case R.id.timeback:
			// loadCLData(true) also resets page, so this line only repeats it.
			page = 1;
			date = CTool.backDay(date);
			timebtn.setText(date);
			loadCLData(true);
			break;

		case R.id.timenext:
			page = 1;
			date = CTool.nextDayStillNow(date);
			timebtn.setText(date);
			loadCLData(true);
			break;

		case R.id.timebtn:
		case R.id.btndate:
			// Seeds the picker with the shown date; if parsing fails, d keeps the current time.
			Calendar c = Calendar.getInstance();
			Date d = new Date();
			try {
				d = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			c.setTime(d);

			int year = c.get(Calendar.YEAR);
			int monthOfYear = c.get(Calendar.MONTH);
			int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker dp, int year,
						int monthOfYear, int dayOfMonth) {
					page = 1;
					// DatePicker months are zero-based, hence the +1; the string is unpadded, e.g.
					// month index 2 and day 5 give "-3-5", which the parse and format below turn
					// into "-03-05".
					date = new StringBuilder().append(year).append("-")
							.append(monthOfYear + 1).append("-")
							.append(dayOfMonth).toString();
					try {
						date = sdf.format(sdf.parse(date));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					timebtn.setText(date);
					loadCLData(true);
				}
			}, year, monthOfYear, dayOfMonth).show();
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		xlistview.setEnabled(false);
		// This Handler is created on the main thread, so run executes there after 1000 ms, with
		// the list disabled in the meantime.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadCLData(true);
				// Runs right after loadCLData starts its thread, before the new page arrives.
				xlistview.setSelection(0);
				xlistview.stopRefresh();
				xlistview.setEnabled(true);
			}
		}, 1000);
	}

	@Override
	public void refuseData() {

	}

	@Override
	public void onLoadMore() {
		// Asks for the current page without clearing; if a reply for that page is still pending,
		// only the first of the two replies is kept.
		loadCLData(false);
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		// onResume attaches a new adapter over the same data list.
		xlistview.setAdapter(null);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		// Every resume resets the date to today and reloads, so a date chosen before pausing is
		// not kept.
		date = sdf.format(new Date());
		timebtn.setText(date);

		adapter = new ClAdapter(data);
		xlistview.setAdapter(adapter);

		// -999 means no symbol extra; values 1 to 6 pick a pair, and any other value loads
		// nothing.
		int symbol = getIntent().getIntExtra("symbol", -999);

		if (symbol != -999) {
			int width = 800;

			Log.e("jdoe", width + ":h宽");
			switch (symbol) 
			{
			case 1:
				type = ClAdapter.TYPE.EURUSD;

				changeBg(cl1set);
				loadCLData(true);

				// Offsets step by 133 per pair (133, 266, 399, 532, 665); the sixth pair uses 800.
				horizontalScrollView.setScrollX(133);
				break;

			case 2:
				type = ClAdapter.TYPE.GBPUSD;

				changeBg(cl2set);
				loadCLData(true);

				horizontalScrollView.setScrollX(266);
				break;

			case 3:
				type = ClAdapter.TYPE.AUDUSD;

				changeBg(cl3set);
				loadCLData(true);

				horizontalScrollView.setScrollX(399);
				break;

			case 4:
				type = ClAdapter.TYPE.USDJPY;

				changeBg(cl4set);
				loadCLData(true);

				horizontalScrollView.setScrollX(532);
				break;

			case 5:
				type = ClAdapter.TYPE.XAUUSD;

				changeBg(cl5set);
				loadCLData(true);

				horizontalScrollView.setScrollX(665);
				break;

			case 6:
				type = ClAdapter.TYPE.XAGUSD;

				changeBg(cl6set);
				loadCLData(true);

				horizontalScrollView.setScrollX(width);
				break;
			}
		} else {
			loadCLData(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "new intent");

		super.onNewIntent(intent);

	}

	/**
	 * 请求交易策略数据
	 * @param isneedclear 是否需要清空旧数据
	 * @return True为操作成功
	 */
	private boolean loadCLData(final boolean isneedclear) {
		
		// Bumping loads makes replies still in flight from earlier requests fail the handler's
		// loads check.
		if (isneedclear) {
			page = 1;
			loads++;
			data.clear();
			adapter.notifyDataSetChanged();
		}
		// Copies taken now so the reply is tagged with the values at call time, even if the fields
		// change before it arrives.
		final int load = loads;
		final int askpage = page;
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				// type and date are read when the thread runs, not when loadCLData is called; a
				// later clear drops this reply.
				String xml = ClientCenter.requestOfGetTradeStrategyInfo(ClAdapter.TYPE.getType(type),
								date, time, COUNT, askpage);
				ClientCenter.receiveDataByBytes(xml, new Httpcallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void success(String result) {
						ArrayList<TradeStrategyBO> temp = (ArrayList<TradeStrategyBO>) ClientCenter.valueOfRequest(result, ClientCenter.STRATEGY_INFO);
						
						// Error code and message are read from ClientCenter right after parsing;
						// parseErrorCode decides with this activity as context.
						String errorcode = ClientCenter.getLastErrorCode();
						String errmsg = ClientCenter.getLastError();

						boolean tag = AccountHelper.parseErrorCode(errorcode,
								errmsg, CLActivity.this);
						
						Log.e("jdoe", errorcode + "-" + errmsg + "-" + tag);
						// When parseErrorCode returns false, nothing is posted from this callback.
						if(tag)
						{
							// A null or empty result shows a toast and scrolls to the end without
							// advancing page.
							if (temp != null && temp.size() > 0) {
								Message msg = handler.obtainMessage();
								msg.what = 1000;
								msg.obj = temp;
								msg.arg1 = load;
								msg.arg2 = askpage;
								handler.sendMessage(msg);
							} else {
								showInThread("没有更多数据.");
								handler.sendEmptyMessage(1001);
							}
						}
					}

					@Override
					public void error(Exception ex) {
						// Only a toast; page stays the same, so the next load-more asks for the
						// same page again.
						showInThread("加载数据出现错误");
						ex.printStackTrace();
					}
				});
				
			}
		}).start();
		// Every call returns true, whatever the request later does.
		return true;
	}
}
