// The phone's launcher stand-in: starts the stand-in servers, points the app at them, launches MainActivity as the
// launcher would, does the host's part for the services the app starts, and prints what the main screen shows.
package com.zenravio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravio.app.t.Consta;
import com.zenravio.app.v.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void start() throws Exception {
		WebServiceStub web = WebServiceStub.start();
		PushServerStub push = PushServerStub.start(web::checkPassword);
		Consta.IMIP = "127.0.0.1";
		Consta.IMPORT = push.port();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(service, i).create().startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== main screen ==");
		print(main.getWindow().getDecorView());
		push.stop();
		web.stop();
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
