package com.zenravio.app.s;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** SHELL: to be written (issue 6). */
public class NowCheckServices extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
