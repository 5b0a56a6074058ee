package com.zenravio.app.s;

import android.content.Context;

/** SHELL: to be written (issue 5). */
public class ServiceManager {
	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void startService() {
	}
}
