/*
 * Gives each test a fresh web stub and resets the static login state in Consta and ClientCenter,
 * since statics outlive a single test. logIn gets an SMS code, grants paid days, logs in, and
 * stores the reply in Consta the way the screens read it. post returns whatever its callback
 * stored by the time receiveDataByBytes returns, or null if nothing came.
 */
package com.zenravio.app;

import com.tordenor.bo.PrivilegeBO;
import com.tordenor.net.ClientCenter;
import com.tordenor.net.Httpcallback;
import com.zenravio.app.t.Consta;
import com.zenravio.stubs.WebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests against the web service stand-in: starts it on a reset app state before each test and
 * stops it after; logs in through ClientCenter as the app keeps a login.
 */
public abstract class WebSession {
	protected WebServiceStub stub;

	@Before
	public void startWebService() {
		Consta.USER = null;
		Consta.LASTLOGINTIME = 0;
		Consta.loginstate = -3;
		Consta.APP = RuntimeEnvironment.getApplication();
		ClientCenter.setLastError("");
		ClientCenter.setLastErrorCode("");
		stub = WebServiceStub.start();
	}

	@After
	public void stopWebService() {
		stub.stop();
	}

	/** Gets a code and logs in through ClientCenter, keeping the reply as LoginActivity does. */
	static void logIn(WebServiceStub stub, String phone, int paidDays) {
		post(ClientCenter.requestOfGetPassword(phone, "1", "000000001"));
		// The days are granted after the code is issued and before the login, so the login reply
		// carries them.
		stub.givePaidDays(phone, paidDays);
		final String code = stub.lastCode(phone);
		PrivilegeBO bo = (PrivilegeBO) ClientCenter.valueOfRequest(post(ClientCenter.requestOfLogin(phone, code)),
				ClientCenter.LOGIN);
		Consta.USER = bo;
		bo.setMobile(phone);
		bo.setPassword(code);
		// The push level must be numeric; any other text makes parseInt throw.
		Consta.MSGRECIVE = Integer.parseInt(bo.getPushLevel());
		Consta.saveMSGConfig();
		Consta.LASTLOGINTIME = System.currentTimeMillis();
		Consta.saveUser();
		Consta.loginstate = bo.getValidDay();
	}

	static String post(String request) {
		final String[] reply = new String[1];
		ClientCenter.receiveDataByBytes(request, new Httpcallback() {
			public void success(String result) {
				reply[0] = result;
			}

			public void error(Exception ex) {
				// A failed request becomes an assertion error raised from inside the callback.
				throw new AssertionError(ex);
			}
		});
		return reply[0];
	}
}
