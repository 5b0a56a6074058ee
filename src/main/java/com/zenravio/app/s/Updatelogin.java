package com.zenravio.app.s;

import android.content.Context;

/** SHELL: to be written (issue 6). */
public class Updatelogin {

	public static void downloadTheFile(String url, Context context, boolean show) {
	}
}
