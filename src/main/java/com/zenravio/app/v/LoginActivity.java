/*
 * Drives a login screen where the user enters a phone number and password, and where the
 * request-code and login buttons work only once the agreement box is ticked. Requests run on
 * background threads through ClientCenter, and their callbacks report back by posting numbered
 * messages to handler, which shows text and re-enables buttons on the main thread. The
 * request-code button stays disabled for at least 15 seconds, tracked by isTimeout and a Timer
 * that posts 900 when the window ends. A successful login stores the user in Consta, returns
 * result 2001 with the valid days, finishes and broadcasts ACTION_LOGIN. onResume reloads saved
 * config and user so stored credentials refill the fields.
 */
package com.zenravio.app.v;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenravio.app.R;
import com.zenravio.app.s.VersoinServices;
import com.zenravio.app.t.Consta;
import com.zenravio.app.t.Provider;
import com.zenravio.app.t.ProviderItem;
import com.zenravio.app.x.ActivityActionReceiver;
import com.tordenor.bo.PrivilegeBO;
import com.tordenor.net.ClientCenter;
import com.tordenor.net.Httpcallback;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout loginset;
	private LinearLayout btnback;
	private EditText lloginuser;
	private EditText lpassword;
	private CheckBox iagree;
	private LinearLayout dologinset;
	private ImageView dologin;
	private ImageView cancel;
	private TextView xy;
	private ScrollView resizeset;
	private TextView version;
	/**
	 * A new Timer is created on each code request, and its task cancels it after firing once.
	 */
	private Timer timer;
	private LinearLayout dogetpwdset;
	private ImageView dogetpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initView();
	}

	private void initView() {
		version = (TextView) findViewById(R.id.version);
		btnback = (LinearLayout) findViewById(R.id.btnback);
		btnback.setOnClickListener(this);
		lloginuser = (EditText) findViewById(R.id.loginuser);
		lpassword = (EditText) findViewById(R.id.password);
		lloginuser.setOnClickListener(this);
		lpassword.setOnClickListener(this);
		dologinset = (LinearLayout) findViewById(R.id.dologinset);
		dogetpwdset = (LinearLayout) findViewById(R.id.dogetpwdset);
		cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		dologin = (ImageView) findViewById(R.id.dologin);
		dologin.setOnClickListener(this);
		dogetpwd = (ImageView) findViewById(R.id.dogetpwd);
		dogetpwd.setOnClickListener(this);
		// After this, only the check listener below or handler (once the window has passed and the
		// box is ticked) can enable the button again.
		dogetpwd.setEnabled(false);
		xy = (TextView) findViewById(R.id.xy);
		xy.setOnClickListener(this);
		iagree = (CheckBox) findViewById(R.id.iagree);
		iagree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean ischecked) {
				// Both buttons follow the box, and the backgrounds swap between enabled and
				// disabled drawables so the look matches the state.
				dogetpwd.setEnabled(ischecked);
				dologin.setEnabled(ischecked);
				if (ischecked) {
					dogetpwdset.setBackgroundResource(R.drawable.getpwd);
					dologinset
							.setBackgroundResource(R.drawable.btn_login);
				} else {
					dogetpwdset
							.setBackgroundResource(R.drawable.getpwddisable);
					dologinset.setBackgroundResource(R.drawable.btn_cancel);
				}
			}
		});
		loginset = (LinearLayout) findViewById(R.id.loginset);
		resizeset = (ScrollView) findViewById(R.id.resizeset);
		
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.loginuser:
		case R.id.password:
			// onFocusChange is called from these clicks and is not registered as a focus listener.
			onFocusChange(true);
			break;
		case R.id.dogetpwd:
			// The agreement is checked again, so a click that arrives while the box is unticked
			// does nothing.
			if (iagree.isChecked())
				doGetPwd();
			break;
		case R.id.xy: {
			Intent it = new Intent(this, XYActivity.class);
			startActivity(it);
			// Opening the agreement text counts as accepting it, and if the box was unticked this
			// also fires the check listener and enables both buttons.
			iagree.setChecked(true);
		}
			break;
		case R.id.dologin:
			doLogin();
			break;
		case R.id.cancel:
			// Result 1 tells this exit apart from the 2001 that is set after a successful login.
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts true so the first request is allowed. A request sets it to false until the timer
	 * fires, and handler re-enables the code button only while it is true. It is written on the
	 * timer thread and read on the main thread.
	 */
	private boolean isTimeout = true;

	/**
	 * 发送短信
	 */
	private void doGetPwd() {

		final String loginuser = lloginuser.getEditableText().toString();
		// Only the phone number is checked here (onlyPhone true), and the text is not trimmed
		// first, so a single space passes.
		if (validateText(loginuser, null, true)) {
			isTimeout = false;
			dogetpwd.setEnabled(false);
			dogetpwdset.setBackgroundResource(R.drawable.getpwddisable);
			timer = new Timer();
			// After 15000 ms the task sets isTimeout and posts 900. A reply that arrives earlier
			// (996 or 997) leaves the button disabled until then, while a reply that arrives after
			// the window re-enables it.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					isTimeout = true;
					handler.sendEmptyMessage(900);
					timer.cancel();
				}
			}, 15 * 1000);
			Consta.clearLocalUser();
			new Thread(new Runnable() {

				@Override
				public void run() {
					ProviderItem pi = Provider.ready();
					// saleid is the zero-padded meta-data value from getMeta, sent together with
					// pi.getSpid().
					final String saleid = getMeta("saleid");
					Log.e("devlog",""+saleid);
					String request = ClientCenter.requestOfGetPassword(loginuser.trim(),
							pi.getSpid(),saleid);
					ClientCenter.receiveDataByBytes(request, new Httpcallback() {

						@Override
						public void success(String result) {
							// The result for PWD is cast to Boolean: true posts 997, and false or
							// a failed call posts 996.
							boolean bo = (Boolean) ClientCenter
									.valueOfRequest(result, ClientCenter.PWD);
							if (bo)
								handler.sendEmptyMessage(997);
							else {
								handler.sendEmptyMessage(996);
							}

						}

						@Override
						public void error(Exception ex) {
							handler.sendEmptyMessage(996);
						}
					});
				}

			}).start();
		} else {
			show("请检查登入号码是否填写正确.");
			// 995 only re-enables dologin, and the request-code button keeps its current state.
			handler.sendEmptyMessage(995);
		}

	}

	/****
	 * 处理消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 996:
				// getLastError is read when the message is handled, so it shows whatever the most
				// recent ClientCenter call stored.
				show("获取验证码失败.原因:" + ClientCenter.getLastError());
				// 如果失败且15秒已过, 重新启用按钮.
				if (isTimeout && iagree.isChecked()) {
					dogetpwd.setEnabled(true);
					dogetpwdset.setBackgroundResource(R.drawable.getpwd);
				}
				break;
			case 997:
				show("验证码已经通过短信发送到你的手机.");
				/**
				 * 如果成功且15秒已过, 重新启用按钮.
				 */
				if (isTimeout && iagree.isChecked()) {
					dogetpwd.setEnabled(true);
					dogetpwdset.setBackgroundResource(R.drawable.getpwd);
				}
				break;
			case 998:
				show("登录失败。");
				dologin.setEnabled(true);
				break;
			case 999:
				show("登录发生错误.");
				dologin.setEnabled(true);
				break;
			case 900:
				/**
				 * 15秒已过, 取消发送限制.
				 */
				if (isTimeout && iagree.isChecked()) {
					dogetpwd.setEnabled(true);
					dogetpwdset.setBackgroundResource(R.drawable.getpwd);
				}
				break;
			case 995:
				dologin.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 登录
	 */
	private void doLogin() {
		final String loginuser = lloginuser.getEditableText().toString();
		final String pwd = lpassword.getEditableText().toString();
		// Both fields must be non-empty. The number is trimmed before sending, but the password is
		// sent as typed.
		if (validateText(loginuser, pwd, false)) {
			// This blocks repeat taps while the request is running. Messages 998 and 999 enable
			// the button again.
			dologin.setEnabled(false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					final String mobile = loginuser.trim();
					String request = ClientCenter.requestOfLogin(mobile, pwd);
					ClientCenter.receiveDataByBytes(request, new Httpcallback() {

						@Override
						public void success(String result) {
							PrivilegeBO bo = (PrivilegeBO) ClientCenter
									.valueOfRequest(result, ClientCenter.LOGIN);
							if (bo != null) {
								Consta.USER = bo;
								Consta.USER.setMobile(mobile);
								Consta.USER.setPassword(pwd);
								// getPushLevel must parse as an int, and the value becomes the
								// receive level written by saveMSGConfig.
								Consta.MSGRECIVE = Integer
										.parseInt(Consta.USER.getPushLevel());
								Consta.saveMSGConfig();
								Consta.LASTLOGINTIME = System
										.currentTimeMillis();
								Consta.saveUser();
								int days = bo.getValidDay();
								// Zero still counts as valid. For example, 0 days gives loginstate
								// 0 and message 1002, while -1 or lower gives loginstate -1 and
								// message 1003.
								if (days >= 0) {
									// 使用期还有days 天
									Message msg = handler.obtainMessage();
									msg.what = 1002;
									msg.obj = bo.getValidDay();
									handler.sendMessage(msg);
									Consta.loginstate = days;
								} else {
									handler.sendEmptyMessage(1003);
									// 使用期已经结束了
									Consta.loginstate = -1;
								}
								Intent intent = new Intent();
								intent.putExtra("days", bo.getValidDay());
								// The caller gets 2001 with the same day count under the key days,
								// even when that count is negative.
								setResult(2001, intent);
								finish();
								sendBroadcast(new Intent(ActivityActionReceiver.ACTION_LOGIN));
							} else  {

								handler.sendEmptyMessage(998);
								showInThread(ClientCenter.getLastError());
							}
						}

						@Override
						public void error(Exception ex) {
							ex.printStackTrace();
							handler.sendEmptyMessage(999);
						}
					});
				}

			}).start();
			// The service is flagged and started as soon as the login thread is launched, before
			// any reply arrives.
			VersoinServices.setLogin(true);
			Intent service = new Intent(this, VersoinServices.class);
			startService(service);
		} else {
			show("请检查登入号码或者密码是否填写正确.");
		}
	}

	/**
	 * Only checks that the strings are non-empty. With onlyPhone true the password is ignored and
	 * may be null.
	 */
	private boolean validateText(String phone, String pwd, boolean onlyPhone) {
		return phone != null
				&& phone.length() >= 1
				&& (onlyPhone || (pwd != null && pwd.length() >= 1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Consta.loadConfig();
		Consta.loadUser();
		Consta.assetManager = getAssets();
		Consta.APP = getApplicationContext();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version.setText("版本号:" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A non-zero LASTLOGINTIME marks a stored login, and in that case the loaded user's mobile
		// and password fill the fields.
		if (Consta.LASTLOGINTIME != 0) {
			lloginuser.setText(Consta.USER.getMobile());
			lpassword.setText(Consta.USER.getPassword());
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Sets loginset's top margin from the message: what 1 sets it to 0, and any other value sets
	 * it to 100. Both use wrap-content size.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.e("devlog", "==true=");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, 0);
				loginset.setLayoutParams(layoutParams); // 使设置好的布局参数应用到控件loginset
				break;
			default:
				Log.e("devlog", "==false=");
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.setMargins(0, 100, 0, 0);
				loginset.setLayoutParams(layoutParams2);
				break;
			}
		}
	};

	public void onFocusChange(boolean hasFocus) {
		Log.e("devlog", System.currentTimeMillis() + "===" + hasFocus + "");
		// hasFocus is only logged here, and the form always scrolls to y=300.
		resizeset.scrollTo(0, 300);
	}
	
	/**
	 * Reads an integer from the application meta-data and left-pads it with zeros to nine digits.
	 * For example, 42 gives 000000042, a missing key read as 0 gives 000000000, and 100000000 or
	 * more is returned without padding. If the package lookup fails, it returns -1.
	 */
	private String getMeta(String key){
		String id="-1";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(  
					getPackageName(), PackageManager.GET_META_DATA);  
			int ret = appInfo.metaData.getInt(key);
			id = String.valueOf(ret);
			if(ret < 10)
				id = "00000000"+ret;
			else if(ret < 100)
				id = "0000000"+ret;
			else if(ret < 1000)
				id = "000000"+ret;
			else if(ret < 10000)
				id = "00000"+ret;
			else if(ret < 100000)
				id = "0000"+ret;
			else if(ret < 1000000)
				id = "000"+ret;
			else if(ret < 10000000)
				id = "00"+ret;
			else if(ret < 100000000)
				id = "0"+ret;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		
		return id;
	}
}
