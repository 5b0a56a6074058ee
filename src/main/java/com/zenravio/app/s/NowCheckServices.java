package com.zenravio.app.s;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 立即检查版本: SystemConfigActivity binds it from the version button; binding runs the check,
 * which also says when the version is current. The binder is not used.
 */
public class NowCheckServices extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		Updatelogin.checkVersion(this, true);
		return null;
	}
}
