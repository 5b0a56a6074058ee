package com.zenravio.app.x;

import android.content.Context;

/** SHELL: to be written (issue 5). */
public class XmppManager {
	private Context context;

	public Context getContext() {
		return context;
	}
}
