package com.zenravio.app.v;

import android.app.Activity;
import android.widget.Toast;

import com.zenravio.app.t.Consta;

/**
 * Shared base for the app's screens, with toast helpers and a hook that runs on every resume.
 */
public class BaseActivity extends Activity {

	protected void show(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void showInThread(final String msg) {
		// For a request thread: the toast is shown on the main thread, and this call returns at
		// once.
		runOnUiThread(new Runnable() {
			public void run() {
				show(msg);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so Consta.APP holds this screen's application context.
		Consta.APP = getApplicationContext();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
