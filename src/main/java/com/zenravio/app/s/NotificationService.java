package com.zenravio.app.s;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.zenravio.app.Manifest;
import com.zenravio.app.t.Consta;
import com.zenravio.app.t.LogUtil;
import com.zenravio.app.t.PHelper;
import com.zenravio.app.x.ActivityActionReceiver;
import com.zenravio.app.x.XmppManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送服务: 接收登录/登出广播, 通过XmppManager连接推送服务器
 */
public class NotificationService extends Service {
	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationService.class);

	private XmppManager xmppManager;
	// One thread, so connects and disconnects run in the order they were asked for.
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private BroadcastReceiver actionReceiver = new ActivityActionReceiver(this);
	/**
	 * MainActivity 显示剩余天数时发出, 带上用户名和密码: 保存后重新连接
	 */
	private BroadcastReceiver reloginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOGTAG, "relogin");
			new PHelper(NotificationService.this, Consta.SHARED_PREFERENCE_NAME)
					.setValues(new String[] { Consta.XMPP_USERNAME,
							Consta.XMPP_PASSWORD }, new String[] {
							intent.getStringExtra("user"),
							intent.getStringExtra("password") });
			connect();
		}
	};

	@Override
	public void onCreate() {
		Log.i(LOGTAG, "onCreate");
		super.onCreate();
		Consta.SERVICEAPP = this;
		xmppManager = new XmppManager(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActivityActionReceiver.ACTION_LOGIN);
		filter.addAction(ActivityActionReceiver.ACTION_LOGOUT);
		registerReceiver(actionReceiver, filter);
		registerReceiver(reloginReceiver, new IntentFilter(
				"com.zenravio.app.xmpp.relogin"),
				Manifest.permission.xmppbroadcast, null);
	}

	@Override
	public void onDestroy() {
		Log.i(LOGTAG, "onDestroy");
		unregisterReceiver(actionReceiver);
		unregisterReceiver(reloginReceiver);
		disconnect();
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void connect() {
		executor.execute(new Runnable() {
			public void run() {
				xmppManager.connect();
			}
		});
	}

	public void disconnect() {
		executor.execute(new Runnable() {
			public void run() {
				xmppManager.disconnect();
			}
		});
	}
}
