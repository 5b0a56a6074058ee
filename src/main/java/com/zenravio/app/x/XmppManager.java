package com.zenravio.app.x;

import android.content.Context;
import android.util.Log;

import com.zenravio.app.t.Consta;
import com.zenravio.app.t.LogUtil;
import com.zenravio.app.t.PHelper;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 连接推送服务器, 用保存的用户名和密码登录, 收到的消息交给NotificationMessageListener
 */
public class XmppManager {
	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	private Context context;

	private XMPPConnection connection;

	public XmppManager(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Connects and logs in with what is kept now. A session already logged in as the kept user is
	 * kept, so messages on their way to it are not lost; any other is dropped first.
	 */
	public void connect() {
		PHelper helper = new PHelper(context, Consta.SHARED_PREFERENCE_NAME);
		String username = helper.getValue(Consta.XMPP_USERNAME);
		if (connection != null && connection.isAuthenticated()
				&& username.equals(StringUtils.parseName(connection.getUser())))
			return;
		disconnect();
		connection = new XMPPConnection(new ConnectionConfiguration(
				helper.getValue(Consta.XMPP_HOST), Integer.parseInt(helper
						.getValue(Consta.XMPP_PORT))));
		try {
			final Class<?> activity = Class.forName(helper
					.getValue(Consta.CALLBACK_ACTIVITY_CLASS_NAME));
			connection.connect();
			// Registered before login: a chat opened by the server reaches only listeners already
			// in place.
			connection.getChatManager().addChatListener(
					new ChatManagerListener() {
						public void chatCreated(Chat chat, boolean createdLocally) {
							if (!createdLocally)
								chat.addMessageListener(new NotificationMessageListener(
										XmppManager.this, activity));
						}
					});
			connection.login(username, helper.getValue(Consta.XMPP_PASSWORD));
			Log.i(LOGTAG, "login:" + connection.getUser());
		} catch (Exception e) {
			Log.e(LOGTAG, "连接推送服务器失败", e);
		}
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
