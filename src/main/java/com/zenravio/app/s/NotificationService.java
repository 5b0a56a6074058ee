package com.zenravio.app.s;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** SHELL: to be written (issue 5). */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void connect() {
	}

	public void disconnect() {
	}
}
