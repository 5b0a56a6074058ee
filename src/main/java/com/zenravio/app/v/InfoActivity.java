/*
 * Shows one day's financial calendar entries or financial news as a paged list, fetching each page
 * from a remote service on a background thread. The tab labels, the day arrows and the date picker
 * each set page back to 1 and call adapterDo. adapterDo binds a fresh InfoAdapter for the current
 * tab and starts that tab's loader. Each load remembers the list and page it asked for, and its
 * rows are added on the main thread only if those still match. After adding rows, page advances
 * and handler tells the adapter to redraw. onResume resets the day to today and rebuilds both
 * lists, and onPause detaches the adapter.
 */
package com.zenravio.app.v;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.app.R;
import com.zenravio.app.cv.XListView;
import com.zenravio.app.cv.XListView.IXListViewListener;
import com.zenravio.app.t.AccountHelper;
import com.zenravio.app.t.CTool;
import com.zenravio.app.v.adapter.InfoAdapter;
import com.zenravio.app.v.adapter.InfoAdapter.TYPE;
import com.tordenor.bo.FinacialCalendarBO;
import com.tordenor.bo.FinancialNewBO;
import com.tordenor.net.ClientCenter;
import com.tordenor.net.Httpcallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InfoActivity extends BaseActivity implements OnClickListener,OnItemClickListener, IXListViewListener{
	private LinearLayout btnback;
	private LinearLayout infolabel1;
	private LinearLayout infolabel2;
	private XListView xlistview;
	private TextView timebtn;
	private ImageView timeback,timenext;
	private LinearLayout btndate;//日期
	/**
	 * Set from sdf in onResume, but onDateSet builds it without zero padding, so a single-digit
	 * month or day is sent unpadded while the label shows the padded form.
	 */
	private String date;//日期
	/**
	 * Sent unchanged with every request; nothing here reassigns it.
	 */
	private String time="00:00";//时间
	/**
	 * Page size: each request asks for this many rows.
	 */
	private final int COUNT =20;
	/**
	 * One-based number of the next page to request; it advances only after a page's rows have been
	 * added.
	 */
	private int page = 1;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Raised inside the worker thread and cleared when its callback ends. Loads still start while
	 * it is set; it only decides whether the wait notice is shown.
	 */
	private boolean isLoadData = false;
	private ArrayList<FinacialCalendarBO> calendarList;
	private ArrayList<FinancialNewBO> newsList = null;
	/**
	 * Chooses which list adapterDo binds and which loader it starts; the calendar tab is the
	 * default.
	 */
	private TYPE type = TYPE.FinacialCalendarBO;
	private InfoAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		initView();
	}

	private void initView() {
		btnback = (LinearLayout) findViewById(R.id.btnback);
		btnback.setOnClickListener(this);
		infolabel1 = (LinearLayout) findViewById(R.id.infolabel1);
		infolabel1.setOnClickListener(this);
		infolabel2 = (LinearLayout) findViewById(R.id.infolabel2);
		infolabel2.setOnClickListener(this);
		
		xlistview = (XListView) findViewById(R.id.infolist);
		xlistview.setOnItemClickListener(this);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);

		xlistview.setXListViewListener(this);
		xlistview.setDividerHeight(10);
		
		timebtn = (TextView) findViewById(R.id.timebtn);
		timeback = (ImageView) findViewById(R.id.timeback);
		timenext = (ImageView) findViewById(R.id.timenext);
		timebtn.setOnClickListener(this);
		timeback.setOnClickListener(this);
		timenext.setOnClickListener(this);
		btndate = (LinearLayout) findViewById(R.id.btndate);
		btndate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnback:// 退出
			finish();
			break;
		case R.id.infolabel1:
			infolabel1.setBackgroundResource(R.drawable.btn_0001);
			infolabel2.setBackgroundResource(R.drawable.btn_0000);
			// Switching tabs restarts from the first page; adapterDo(true) also gives the tab an
			// empty list.
			page = 1;
			type = TYPE.FinacialCalendarBO;
			adapterDo(true);
			break;
		case R.id.infolabel2:// 财经要闻
			infolabel2.setBackgroundResource(R.drawable.btn_0001);
			infolabel1.setBackgroundResource(R.drawable.btn_0000);
			page = 1;
			type = TYPE.FinancialNewBO;
			adapterDo(true);
			break;
		case R.id.timeback:// 上一天
			// Every day change restarts paging and refreshes, so the new day is read from its
			// first page.
			page = 1;
			date = CTool.backDay(date);
			timebtn.setText(date);
			adapterDo(true);
			break;
		case R.id.timenext:// 下一天
			page = 1;
			date = CTool.nextDayStillNow(date);
			timebtn.setText(date);
			adapterDo(true);
			break;
		case R.id.timebtn:// 当前时间
		case R.id.btndate:// 当前时间
			Calendar c = Calendar.getInstance();
			// If date cannot be parsed, d keeps the current moment, so the picker opens on today.
			Date d = new Date();		
			try {
				d = sdf.parse(this.date);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			c.setTime(d);
			int year = c.get(Calendar.YEAR);
			int monthOfYear = c.get(Calendar.MONTH);
			int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
			new DatePickerDialog(this, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
					page = 1;
					// DatePicker months are zero-based, hence the +1.
					date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					try {
						Date d = sdf.parse(date);
						timebtn.setText(sdf.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					adapterDo(true);
				}
			}, year, monthOfYear, dayOfMonth).show();
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh waits 1000 ms before reloading page 1; the list is disabled in the
		// meantime so it takes no input.
		page = 1;
		xlistview.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adapterDo(true);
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
		// false keeps the current list, so the next page's rows are appended to it.
		adapterDo(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	@Override
	protected void onPause() {
		super.onPause();
		// The adapter is rebound with fresh lists in onResume.
		xlistview.setAdapter(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any date picked before leaving is dropped here. type is kept, so adapterDo below reloads
		// the last chosen tab.
		date = sdf.format(new Date());
		timebtn.setText(date);
		// The adapter is bound to calendarList even when the news tab is active, but adapterDo
		// right after rebinds it by type.
		calendarList = new ArrayList<FinacialCalendarBO>();
		newsList = new ArrayList<FinancialNewBO>();
		adapter = new InfoAdapter(calendarList);
		xlistview.setAdapter(adapter);
		adapterDo(true);
	}
	/**
	 * A refresh swaps in a new list object. Any load still running for the old list then fails the
	 * list identity check in its loader, and its rows are dropped.
	 */
	private void adapterDo(boolean isrefresh){

		switch (type) 
		{
		case FinacialCalendarBO:

			if(isrefresh)
				calendarList = new ArrayList<FinacialCalendarBO>();
	
			adapter = new InfoAdapter(calendarList);
			xlistview.setAdapter(adapter);

			adapter.notifyDataSetChanged();
			// Scrolls to the last row, which is where appended rows appear after loadMore.
			xlistview.setSelection(xlistview.getCount());
			loadCALENDARData();
			break;
		case FinancialNewBO:
			
			if(isrefresh)
				newsList = new ArrayList<FinancialNewBO>();
	
			adapter = new InfoAdapter(newsList,0);
			xlistview.setAdapter(adapter);

			adapter.notifyDataSetChanged();
			xlistview.setSelection(xlistview.getCount());
			loadNEWSData();
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		// 1000 tells the adapter its list grew, and 1001 scrolls to the end after an empty page.
		// Loaders send 1000 with dispatchMessage from the main thread, which runs this method at
		// once rather than queueing it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				adapter.notifyDataSetChanged();
				break;
			case 1001:
				int xcount = xlistview.getCount();
				xlistview.setSelection(xcount);
				break;
			}
		}
	};
	


	/**
	 * Fetches page askpage of calendar entries for date on a new thread, using the request built
	 * by ClientCenter.
	 */
	private void loadCALENDARData() {
		if (isLoadData) {
			show("正在加载数据  请稍后...");
		}
		// The list and page this request is for: its rows are added only while its tab is shown
		// and these are still that tab's list and next page.
		final ArrayList<FinacialCalendarBO> list = calendarList;
		final int askpage = page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				isLoadData = true;
				String xml = ClientCenter.requestOfGetFinancialCalendars(date, time, COUNT, askpage);
				ClientCenter.receiveDataByBytes(xml, new Httpcallback() {
					@Override
					public void success(String result) {
						@SuppressWarnings("unchecked")
						ArrayList<FinacialCalendarBO> temp = (ArrayList<FinacialCalendarBO>) ClientCenter.valueOfRequest(result, ClientCenter.CALENDAR_INFO);
						String errorcode = ClientCenter.getLastErrorCode();
						String errmsg = ClientCenter.getLastError();
						// Rows are used only when parseErrorCode returns true; otherwise the reply
						// is ignored apart from the log line.
						boolean tag = AccountHelper.parseErrorCode(errorcode,errmsg,InfoActivity.this);
						Log.e("lanlong", errorcode + "-" + errmsg + "-" + tag);
						if (tag) {
							if (temp != null && temp.size() > 0) 
							{
								// Added on the main thread, in the same step that tells the adapter, so no layout pass
								// sees the list changed before the adapter is told.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Example: on page 2, a refresh or tab change resets page
										// to 1 and replaces the list, so this reply no longer
										// matches and is discarded.
										if (type == TYPE.FinacialCalendarBO && list == calendarList && askpage == page) {
											list.addAll(temp);
											// page moves on only for a page whose rows were added,
											// so the next loadMore asks for the following page.
											page++;
											handler.dispatchMessage(handler.obtainMessage(1000));
										}
									}
								});
							} 
							else {
								// A null or empty page leaves page unchanged, so another loadMore
								// asks for the same page again.
								showInThread("没有更多数据.");
								handler.sendEmptyMessage(1001);
							}
						}
						// Cleared after any reply, whether or not parseErrorCode accepted it.
						isLoadData = false;

					}

					@Override
					public void error(Exception ex) {
						// A failed request leaves the list and page as they were.
						isLoadData = false;
						showInThread("加载数据出现错误");
					}
				});
			}
		}).start();

	}

	/**
	 * Same flow as loadCALENDARData, using the news request and list.
	 */
	private void loadNEWSData() {
		if (isLoadData) {
			show("正在加载数据  请稍后...");
		}
		final ArrayList<FinancialNewBO> list = newsList;
		final int askpage = page;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				isLoadData = true;
				String xml = ClientCenter.requestOfGetFinancialNews(date, time, COUNT, askpage);
				ClientCenter.receiveDataByBytes(xml, new Httpcallback() {
					@Override
					public void success(String result) {
						@SuppressWarnings("unchecked")
						ArrayList<FinancialNewBO> temp = (ArrayList<FinancialNewBO>) ClientCenter.valueOfRequest(result, ClientCenter.NEWS_INFO);
						String errorcode = ClientCenter.getLastErrorCode();
						String errmsg = ClientCenter.getLastError();
						boolean tag = AccountHelper.parseErrorCode(errorcode,errmsg,InfoActivity.this);
						Log.e("lanlong", errorcode + "-" + errmsg + "-" + tag);
						if (tag) {
							if (temp != null && temp.size() > 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The guard checks the news tab, newsList and page, for
										// the same reason as in the calendar loader.
										if (type == TYPE.FinancialNewBO && list == newsList && askpage == page) {
											list.addAll(temp);
											page++;
											handler.dispatchMessage(handler.obtainMessage(1000));
										}
									}
								});
							} else {
								showInThread("没有更多数据.");
								handler.sendEmptyMessage(1001);
							}
						}
						isLoadData = false;

					}

					@Override
					public void error(Exception ex) {
						isLoadData = false;
						showInThread("加载数据出现错误");
					}
				});
			}
		}).start();
	}

	
}
