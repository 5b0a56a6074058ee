/*
 * Turns each incoming chat message into a status-bar notification. The body is parsed as JSON, and
 * its time, symbol, type and info fields form the text line. The symbol code is also passed as an
 * extra to the activity opened on tap. Sound and vibration defaults come from a saved preference.
 * Any JSON error is printed, and that message then produces no notification.
 */
package com.zenravio.app.x;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenravio.app.R;
import com.zenravio.app.t.Consta;
import com.zenravio.app.t.PHelper;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/** 消息监听器 */
public class NotificationMessageListener implements MessageListener {

	private static final String TAG = "NotificationMessageListener";

	private final XmppManager xmppManager;

	/**
	 * Activity class opened when the notification is tapped; the caller supplies it.
	 */
	private final Class<?> activity;

	public NotificationMessageListener(XmppManager xmppManager, Class<?> activity) {
		this.xmppManager = xmppManager;
		this.activity = activity;
	}

	@Override
	public void processMessage(Chat chat, Message message) {
		try {
			Log.i(TAG, "new push message:" + message.getBody());

			// 生成消息提示的文字
			int icon = R.drawable.logo_small;

			// A body that is not a JSON object throws here and skips the notification entirely.
			JSONObject jo = new JSONObject(message.getBody());

			// Example: time "09:30:15", symbol 1, type 2 and info "x" give "09:30:15 EURUSD
			// 人工信号-x".
			String notificationInfo = getTime(jo) + " " + getSymbol(jo) + " "
					+ getType(jo) + "-" + getInfo(jo);

			Intent intent = new Intent(xmppManager.getContext(), activity);
			//添加的参数 品种
			intent.putExtra("symbol", jo.getInt("symbol"));
			intent.setAction("com.zenravio.mainactive");
			// NEW_TASK together with CLEAR_TASK makes a tap start the activity in a fresh task,
			// clearing any existing task for it first.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with the latest symbol.
			PendingIntent contentIntent = PendingIntent.getActivity(
					xmppManager.getContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager mNotificationManager = (NotificationManager) xmppManager
					.getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification mNotification;
			// 发起通知
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					xmppManager.getContext());
			mBuilder.setContentTitle("懒虫资讯").setContentText(notificationInfo)
					.setContentIntent(contentIntent).setTicker(getSymbol(jo))
					.setWhen(System.currentTimeMillis()).setOngoing(false)
					.setSmallIcon(icon);

			PHelper phelper = new PHelper(xmppManager.getContext(), Consta.CONFIGFILE);
			// The stored value goes straight to setDefaults as a bitmask. A missing key reads as
			// 1, and 0 leaves the builder's defaults unset.
			int noticetype = phelper.getEditor().getInt(Consta.NOTICEVOICEKEY, 1);
			if (noticetype != 0) {
				mBuilder.setDefaults(noticetype);
			}
			mNotification = mBuilder.build();
			// Auto-cancel removes the notification once the user taps it.
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			if (mNotificationManager != null && mNotification != null) {
				// The fixed id means each new message replaces the previous notification instead
				// of stacking beside it.
				mNotificationManager.notify(R.string.app_name, mNotification);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private String getTime(JSONObject jo) throws JSONException {
		String time = jo.getString("time");
		// Keeps at most 8 characters: a 12-character time keeps its first 8, and shorter strings
		// pass through unchanged.
		if (time.length() > 8)
			time = time.substring(0, 8);
		return time;
	}

	private String getSymbol(JSONObject jo) throws JSONException {
		String symbol = "";
		// Unlisted codes leave the empty string, which shows as a blank in the text and the
		// ticker.
		switch (jo.getInt("symbol")) {
		case 1:
			symbol = "EURUSD";
			break;
		case 2:
			symbol = "GBPUSD";
			break;
		case 3:
			symbol = "AUDUSD";
			break;
		case 4:
			symbol = "USDJPY";
			break;
		case 5:
			symbol = "XAUUSD";
			break;
		case 6:
			symbol = "白银";
			break;
		}
		return symbol;
	}

	private String getType(JSONObject jo) throws JSONException {
		String type = "";
		// Unknown type codes likewise give an empty label.
		switch (jo.getInt("type")) {
		case 1:
			type = "机器信号";
			break;
		case 2:
			type = "人工信号";
			break;
		case 3:
			type = "开仓策略信息";
			break;
		}
		return type;
	}

	private String getInfo(JSONObject jo) throws JSONException {
		return jo.getString("info");
	}
}
