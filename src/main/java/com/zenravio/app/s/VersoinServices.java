package com.zenravio.app.s;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenravio.app.t.Consta;

/**
 * 登录后的版本检查: started after a login and on every resume of the logged-in main screen; checks
 * at most every 12 hours and says nothing when the version is current.
 */
public class VersoinServices extends Service {
	private static boolean login = false;

	/**
	 * true: the next start records the login flag that loadLastCheckUpdate asks for.
	 */
	public static void setLogin(boolean login) {
		VersoinServices.login = login;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (login) {
			Consta.setLoginFlag(this);
			login = false;
		}
		if (Consta.ischeckversion && Consta.loadLastCheckUpdate(this)) {
			Consta.setLastCheckUpdate(this, System.currentTimeMillis());
			Updatelogin.checkVersion(this, false);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
