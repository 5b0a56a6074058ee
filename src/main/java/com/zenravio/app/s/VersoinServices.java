package com.zenravio.app.s;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** SHELL: to be written (issue 6). */
public class VersoinServices extends Service {

	public static void setLogin(boolean login) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
