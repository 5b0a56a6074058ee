/*
 * The main screen shows either the remaining account days or a login prompt, routes the four menu
 * tiles, and keeps the push notification service running. Shared state lives in static fields of
 * Consta: USER holds the account, and loginstate is -3 when not logged in, -2 while a login runs,
 * -1 when expired, and zero or more as days left. onResume decides whether to log in again on a
 * background thread, and login results reach the views through handler messages 1001 to 1004. A
 * push intent carrying "symbol" opens CLActivity once the login state allows it, either from
 * onResume or from the login callback.
 */
package com.zenravio.app.v;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.app.R;
import com.zenravio.app.s.NotificationService;
import com.zenravio.app.s.ServiceManager;
import com.zenravio.app.s.VersoinServices;
import com.zenravio.app.t.Consta;
import com.zenravio.app.x.ActivityActionReceiver;
import com.tordenor.bo.PrivilegeBO;
import com.tordenor.net.ClientCenter;
import com.tordenor.net.Httpcallback;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";
	private TextView lastdaysshow;
	/**
	 * lasttime is the login prompt row and lastdaysshowset is the days row; the handler keeps
	 * exactly one of them visible.
	 */
	private LinearLayout lastdaysshowset, lasttime, zx, cl, fw, sz;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 means no press yet.
	 */
	private long nextClose = 0;
	/**
	 * Intent saved by onNewIntent and used once, by onResume or a successful login, then set back
	 * to null.
	 */
	private Intent newIntent = null;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Resets the login state to "not logged in" on each creation, so onResume starts from a
		// known value.
		Consta.NEEDAUTOLOGIN = true;
		Consta.loginstate = -3;
		setContentView(R.layout.activity_main);
		initView();
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.startService();
		// 每分钟检查推送服务是否在运行
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK); // 时间的流逝
		// ACTION_TIME_TICK fires once a minute and is only delivered to receivers registered in
		// code, so it is registered here and unregistered in onDestroy.
		receiver = new SystemTimeTickReceiver();
		registerReceiver(receiver, filter); // 注册
	}

	/**
	 * Restarts NotificationService on each time tick if no running service has the class name
	 * SERVICE_CLS.
	 */
	class SystemTimeTickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "receive system time tick");
			boolean isServiceRunning = false;

			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if (SERVICE_CLS.equals(service.service.getClassName()))
					isServiceRunning = true;
			}

			if (!isServiceRunning) {
				Log.i(TAG, "start service by broadcast");
				Intent i = new Intent(context, NotificationService.class);
				context.startService(i);
			}
		}
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {

		Log.i(TAG, "onResume" + Consta.loginstate);
		super.onResume();
		// Not logged in but credentials saved leads to login; logged in but expired (-1) logs in
		// again; logged in otherwise shows the stored day count; the remaining case shows the
		// login prompt through 1001.
		if (!this.isLogin() && canLogin()) {// 当前没有登录,并且有登录信息 = 需要重新登录
			Log.i(TAG, "login main server");
			login();
		} else if (isLogin() && Consta.loginstate == -1) { // 已经登录，但是过期
			Log.i(TAG, "account due,and login again");
			login();
		} else if (isLogin()) {

			Message msg = handler.obtainMessage();
			// A negative day count is an expired account (1003), as after a login.
			msg.what = Consta.USER.getValidDay() >= 0 ? 1002 : 1003;
			msg.obj = Consta.USER.getValidDay();
			handler.sendMessage(msg);
			// Set here, not only in the handler, so the push check below already sees the current
			// day count, or -1 for expired, before the message is handled.
			Consta.loginstate = Math.max((Integer) msg.obj, -1);
			Log.i(TAG, "check version");
			Intent intent = new Intent(this, VersoinServices.class);
			startService(intent);
			// 处理消息推送
			int symbol = getIntent().getIntExtra("symbol", -999);
			getIntent().putExtra("symbol", -999);
			Log.i(TAG, "symbol:" + symbol);

			if (symbol != -999) {
				if (Consta.loginstate == -1) {
					show("您的账号已过期,请联系客服!");
				} else if (Consta.loginstate >= 0) {
					Log.i(TAG, "");
					intent = new Intent();
					intent.putExtra("symbol", symbol);
					intent.setClass(getApplicationContext(), CLActivity.class);
					startActivity(intent);
				}
			}

			// A push that arrived while the activity was already running opens CLActivity here
			// without checking loginstate.
			if (newIntent != null) {
				intent = new Intent();
				intent.putExtra("symbol",
						newIntent.getIntExtra("symbol", -999));
				newIntent.putExtra("symbol", -999);
				newIntent = null;
				intent.setClass(getApplicationContext(), CLActivity.class);
				startActivity(intent);
			}
		} else {
			Log.i(TAG, "send msg 1001");
			handler.sendEmptyMessage(1001);
		}

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Pairs with registerReceiver in onCreate; without it the receiver would leak past this
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart");
		super.onRestart();
	}

	private void initView() {
		lastdaysshowset = (LinearLayout) findViewById(R.id.lastdaysshowset);
		lastdaysshow = (TextView) findViewById(R.id.lastdaysshow);
		lasttime = (LinearLayout) findViewById(R.id.lasttime);
		zx = (LinearLayout) findViewById(R.id.zx);
		cl = (LinearLayout) findViewById(R.id.cl);
		fw = (LinearLayout) findViewById(R.id.fw);
		sz = (LinearLayout) findViewById(R.id.sz);

		zx.setOnClickListener(this);
		cl.setOnClickListener(this);
		fw.setOnClickListener(this);
		sz.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		// Backing out of the settings screen also closes this one.
		if (requestCode == 3 && resultCode == RESULT_CANCELED) {
			finish();
		}
		if (requestCode == 2000) {
			if (resultCode == 2001) {
				// Request 2000 comes from LoginActivity, which returns 2001 and "days" on success;
				// a missing extra defaults to 0, which shows zero days, not expired.
				int day = data.getIntExtra("days", 0);

				if (day >= 0) {
					Message msg = handler.obtainMessage();
					msg.what = 1002;
					msg.obj = day;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(1003);
				}
			} else {
				handler.sendEmptyMessage(1001);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// First press at 10000 ms shows the hint; a press at 11500 (gap 1500, not over 2000)
		// finishes; a press at 12500 (gap 2500) restarts the hint instead.
		if (nextClose == 0 || now - nextClose > 2000) {
			nextClose = now;
			show("再按一次退出程序");
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "new intent");
		super.onNewIntent(intent);
		// onResume opens the pair this intent's push names.
		newIntent = intent;
	}

	/**
	 * 登陆验证
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "receive msg:" + msg.what);
			// Runs on the main thread, so the login thread and onActivityResult change views only
			// by sending these codes.
			switch (msg.what) {
			case 1001:
				lasttime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(MainActivity.this,
								LoginActivity.class);
						startActivityForResult(it, 2000);
					}
				});
				lasttime.setVisibility(View.VISIBLE);
				lastdaysshowset.setVisibility(View.GONE);
				Consta.loginstate = -3;
				break;
			case 1002:
				// obj is an Integer, parsed from its text form; the same value becomes loginstate.
				int days = Integer.parseInt(msg.obj.toString());
				lastdaysshowset.setVisibility(View.VISIBLE);
				lasttime.setVisibility(View.GONE);
				lastdaysshow.setText("剩余时间:" + days + "天");
				Consta.loginstate = days;

				Intent intent = new Intent(
						"com.zenravio.app.xmpp.relogin");
				// setPackage limits the relogin broadcast, which carries the mobile and password,
				// to receivers in this app.
				intent.setPackage(getPackageName());
				intent.putExtra("user", Consta.USER.getMobile());
				intent.putExtra("password", Consta.USER.getPassword());
				sendBroadcast(intent);
				break;

			case 1003:
				lastdaysshowset.setVisibility(View.VISIBLE);
				lasttime.setVisibility(View.GONE);
				lastdaysshow.setText("账号已经到期,请联系客服.");
				Consta.loginstate = -1;
				break;
			case 1004:
				// Same as 1001, plus the error text from ClientCenter, for a reply that did not
				// parse into a PrivilegeBO.
				lasttime.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent it = new Intent(MainActivity.this,
								LoginActivity.class);
						startActivityForResult(it, 2000);
					}
				});
				lasttime.setVisibility(View.VISIBLE);
				lastdaysshowset.setVisibility(View.GONE);
				Consta.loginstate = -3;
				show("登录失败.原因:" + ClientCenter.getLastError());
				break;

			// No code in this class sends 800.
			case 800:
				finish();
				break;
			}
		}
	};
	/**
	 * Must equal NotificationService's full class name; both the tick receiver and
	 * SendLoginBroadcastThread compare against it.
	 */
	private String SERVICE_CLS = "com.zenravio.app.s.NotificationService";

	private void login() {
		// Credentials are read before the thread starts because Consta.USER is replaced with the
		// parsed reply on success.
		final String loginuser = Consta.USER.getMobile();
		final String pwd = Consta.USER.getPassword();
		// -2 makes the cl tile show the "logging in" message until a reply arrives.
		Consta.loginstate = -2;
		new Thread(new Runnable() {
			public void run() {
				String request = ClientCenter.requestOfLogin(loginuser, pwd);
				ClientCenter.receiveDataByBytes(request, new Httpcallback() {
					public void success(String result) {
						PrivilegeBO bo = (PrivilegeBO) ClientCenter
								.valueOfRequest(result, ClientCenter.LOGIN);
						if (bo != null) {
							// The parsed object becomes the user, and the captured mobile and
							// password are set back on it before it is saved.
							Consta.USER = bo;
							Consta.USER.setMobile(loginuser);
							Consta.USER.setPassword(pwd);
							Consta.MSGRECIVE = Integer.parseInt(Consta.USER
									.getPushLevel());
							Consta.saveMSGConfig();
							Consta.LASTLOGINTIME = System.currentTimeMillis();
							Consta.saveUser();

							// Sets loginstate directly as well as in the handler, so the push
							// check below sees the result before the message is handled.
							int days = bo.getValidDay();
							if (days >= 0) {
								Message msg = handler.obtainMessage();
								msg.what = 1002;
								msg.obj = bo.getValidDay();
								Consta.loginstate = days;
								Log.i(TAG, "send 1002");
								handler.sendMessage(msg);
							} else {
								Consta.loginstate = -1;
								Log.i(TAG, "send 1003");
								handler.sendEmptyMessage(1003);
							}
							// Sends the login broadcast on its own thread, since it may wait for
							// the push service to start.
							try {
								new SendLoginBroadcastThread().start();
							} catch (Throwable e) {
								Log.e(TAG, e.getMessage());
							}
							// 处理消息推送
							int symbol = getIntent()
									.getIntExtra("symbol", -999);
							getIntent().putExtra("symbol", -999);
							Log.i(TAG, "symbol:" + symbol);
							if (symbol != -999) {
								if (Consta.loginstate == -1) {
									show("您的账号已过期,请联系客服!");
								} else if (Consta.loginstate >= 0) {
									Log.i(TAG, "");
									Intent intent = new Intent();
									intent.putExtra("symbol", symbol);
									Log.i(TAG, "by intent in login");
									intent.setClass(getApplicationContext(),
											CLActivity.class);
									startActivity(intent);
								}
							}

							if (newIntent != null) {
								Intent intent = new Intent();
								intent.putExtra("symbol",
										newIntent.getIntExtra("symbol", -999));
								newIntent.putExtra("symbol", -999);
								newIntent = null;
								Log.i(TAG, "by newIntent in login");
								intent.setClass(getApplicationContext(),
										CLActivity.class);
								startActivity(intent);
							}
						} else {
							// A null parse result counts as a failed login and shows the login
							// prompt with the error.
							handler.sendEmptyMessage(1004);
						}
						Log.i(TAG, "end login");
					}

					// A transport error only shows the login prompt again, with no message.
					public void error(Exception ex) {
						Log.i(TAG, "login error");
						handler.sendEmptyMessage(1001);
					}
				});
				Log.i(TAG, "login thread finish");
			}

		}).start();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.zx:
			intent.setClass(getApplicationContext(), InfoActivity.class);
			startActivity(intent);
			break;
		// Tile access by loginstate: -2 shows the wait message, -1 the expired notice, zero or
		// more opens CLActivity, and -3 or any other value opens the login screen for result 2000.
		case R.id.cl:
			// 判断登录状态
			if (Consta.loginstate == -2) {
				show("正在登录，请稍后...");
			} else if (Consta.loginstate == -1) {
				show("您的账号已过期,请联系客服!");
			} else if (Consta.loginstate >= 0) {
				intent.setClass(getApplicationContext(), CLActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivityForResult(intent, 2000);
			}
			break;
		case R.id.fw:
			intent.setClass(getApplicationContext(), ContactActivity.class);
			startActivity(intent);
			break;
		case R.id.sz:
			intent.setClass(getApplicationContext(),
					SystemConfigActivity.class);
			// Request code 3 lets onActivityResult finish this screen when settings returns
			// RESULT_CANCELED.
			startActivityForResult(intent, 3);
			break;
		}
	}

	/**
	 * 本地判断是否存在登录信息
	 */
	private boolean isLogin() {
		// Loads the saved user when none is in memory; a non-empty session ID counts as logged in.
		if (Consta.USER == null) {
			Log.i(TAG, "user is null");
			Consta.loadUser();
		}
		boolean logins = false;
		if (Consta.USER.getSessionID() != null
				&& !Consta.USER.getSessionID().equals("")) {
			logins = true;
			Log.i(TAG, "user login to web server");
		}
		return logins;
	}

	/**
	 * 是否有保存的登录信息
	 */
	private boolean canLogin() {
		if (Consta.USER == null) {
			Log.i(TAG, "user is null");
			Consta.loadUser();
		}
		String account = Consta.USER.getMobile();
		String password = Consta.USER.getPassword();
		// True only when both the mobile and the password are non-null and non-empty.
		return !(account == null || account.equals("") || password == null || password
				.equals(""));
	}

	private boolean isServiceRunning(String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		// Scans every running service and stops at the first whose class name matches.
		if (serviceList.isEmpty()) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public class SendLoginBroadcastThread extends Thread {
		@Override
		public void run() {
			// Locking on the class makes threads started by repeated logins run one at a time.
			synchronized (SendLoginBroadcastThread.class) {
				Log.i(TAG, "sendLoginBroadcastThread run...");
				boolean flag = true;
				while (flag) {
					try {
						if (isServiceRunning(SERVICE_CLS)) {
							Log.i(TAG, "service start,send login broadcast");
							Intent intent = new Intent(
									ActivityActionReceiver.ACTION_LOGIN);
							sendBroadcast(intent);
							flag = false;
						} else {
							Log.i(TAG, "service not start,wait...");
							// Polls every 5 seconds until the service runs; any Throwable,
							// including an interrupt, ends the loop without sending the broadcast.
							Thread.sleep(5000);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						flag = false;
					}
				}
				Log.i(TAG, "sendLoginBroadcastThread end...");
			}
		}
	}

}
