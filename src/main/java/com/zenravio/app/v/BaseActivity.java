package com.zenravio.app.v;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import com.zenravio.app.t.Consta;

/**
 * Shared base for the app's screens, with toast helpers and a hook that runs on every resume.
 */
public class BaseActivity extends Activity {

	protected void show(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void showInThread(String msg) {
		// Only for a background thread that has no Looper yet, and this call returns only once
		// that thread's looper quits.
		Looper.prepare();
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		Looper.loop();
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
