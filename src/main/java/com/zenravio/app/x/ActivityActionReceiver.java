/*
 * Relays login and logout broadcasts to the NotificationService given at construction. The login
 * action calls connect, the logout action calls disconnect, and any other action is only logged as
 * received.
 */
package com.zenravio.app.x;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenravio.app.s.NotificationService;
import com.zenravio.app.t.LogUtil;

/**
 * 广播接收器,负责接收MainActive广播消息触发如下事件： 1.LOGIN 2.LOGOUT
 * 
 */
public class ActivityActionReceiver extends BroadcastReceiver {
	/**
	 * 接收请求动作类型常量 LOGIN LOGOUT
	 */
	public static final String ACTION_LOGIN = "com.zenravio.app.action.login";
	public static final String ACTION_LOGOUT = "com.zenravio.app.action.logout";

	private static final String LOGTAG = LogUtil
			.makeLogTag(ActivityActionReceiver.class);

	/**
	 * Service from the constructor; each matching broadcast calls it, so it must not be null.
	 */
	private NotificationService notificationService;

	public ActivityActionReceiver(NotificationService notificationService) {
		super();
		this.notificationService = notificationService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOGTAG, "received");
		String action = intent.getAction();
		// Exact string comparison with the constants above, so the sender must set one of them as
		// the intent action.
		if (action.equals(ACTION_LOGIN)) {
			Log.i(LOGTAG, "execute activity action:LOGIN");
			notificationService.connect();
		} else if (action.equals(ACTION_LOGOUT)) {
			Log.i(LOGTAG, "execute activity action:LOGOUT");
			notificationService.disconnect();
		}
	}
}
