package com.zenravio.app.s;

import android.content.Context;
import android.content.Intent;

import com.zenravio.app.t.Consta;
import com.zenravio.app.t.PHelper;
import com.zenravio.app.v.MainActivity;

/**
 * 推送服务管理: 保存推送服务器地址和通知跳转的界面, 启动推送服务
 */
public class ServiceManager {
	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
		// Kept for NotificationService and XmppManager, which read them back from the same file.
		new PHelper(context, Consta.SHARED_PREFERENCE_NAME).setValues(
				new String[] { Consta.XMPP_HOST, Consta.XMPP_PORT,
						Consta.CALLBACK_ACTIVITY_PACKAGE_NAME,
						Consta.CALLBACK_ACTIVITY_CLASS_NAME },
				new String[] { Consta.IMIP, String.valueOf(Consta.IMPORT),
						context.getPackageName(), MainActivity.class.getName() });
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}
}
