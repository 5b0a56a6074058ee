/*
 * A settings screen with six message-type check boxes, a four-way notification radio group, the
 * installed version and a version-check button. onResume reloads the saved settings from Consta,
 * ticks the matching widgets, and only then registers the listeners. Each click or radio change
 * writes straight back into Consta. onPause saves the message setting and, when logged in, sends
 * it to the server on a background thread. The version button binds NowCheckServices, and the
 * dialog callbacks either download the update or exit the process.
 */
package com.zenravio.app.v;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenravio.app.R;
import com.zenravio.app.s.NowCheckServices;
import com.zenravio.app.s.Updatelogin;
import com.zenravio.app.t.AccountHelper;
import com.zenravio.app.t.CTool;
import com.zenravio.app.t.Consta;
import com.tordenor.net.ClientCenter;
import com.tordenor.net.Httpcallback;

public class SystemConfigActivity extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private LinearLayout btnback;
	private ImageButton versionbtn;
	private TextView versionThis;
	private AlertDialog alert;
	private String url = "";
	public String versionCode = ""; // 当前版本编号
	public String versionName = ""; // 当前版本号
	boolean mustUpdateTag = false; // 需要强制更新
	/**
	 * Result code handed to setResult on both the back button and the system back key, so the
	 * caller always receives 1.
	 */
	private int finish = 1;
	private CheckBox chk1show;
	private CheckBox chk2show;
	private CheckBox chk3show;
	private CheckBox chk4show;
	private CheckBox chk5show;
	private CheckBox chk6show;
	private RadioGroup rg; // 改变声音与震动
	private RadioButton radiobtnvibrate;
	private RadioButton radiobtnsound;
	private RadioButton radiobtnboth;
	private RadioButton radiobtnnon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemconfig);
		initView();
	}

	private void initView() {
		btnback = (LinearLayout) findViewById(R.id.btnback);
		versionThis = (TextView) findViewById(R.id.versionThis);
		versionThis.setText(getCurrentVersion());
		chk1show = (CheckBox) findViewById(R.id.chk1show);
		chk2show = (CheckBox) findViewById(R.id.chk2show);
		chk3show = (CheckBox) findViewById(R.id.chk3show);
		chk4show = (CheckBox) findViewById(R.id.chk4show);
		chk5show = (CheckBox) findViewById(R.id.chk5show);
		chk6show = (CheckBox) findViewById(R.id.chk6show);
		rg = (RadioGroup) findViewById(R.id.rg);
		radiobtnvibrate = (RadioButton) findViewById(R.id.radiobtnvibrate);
		radiobtnsound = (RadioButton) findViewById(R.id.radiobtnsound);
		radiobtnboth = (RadioButton) findViewById(R.id.radiobtnboth);
		radiobtnnon = (RadioButton) findViewById(R.id.radiobtnnon);
		versionbtn = (ImageButton) findViewById(R.id.versionbtn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			// Sets the result before finish() so the calling activity receives it.
			setResult(finish);
			finish();
			break;
		case R.id.chk1show:
			// Each box writes its own index, 1 to 6, with its new checked state into Consta as
			// soon as it is clicked.
			Consta.setConfigMsgType(1, chk1show.isChecked());
			break;
		case R.id.chk2show:
			Consta.setConfigMsgType(2, chk2show.isChecked());
			break;
		case R.id.chk3show:
			Consta.setConfigMsgType(3, chk3show.isChecked());
			break;
		case R.id.chk4show:
			Consta.setConfigMsgType(4, chk4show.isChecked());
			break;
		case R.id.chk5show:
			Consta.setConfigMsgType(5, chk5show.isChecked());
			break;
		case R.id.chk6show:
			Consta.setConfigMsgType(6, chk6show.isChecked());
			break;
		case R.id.versionbtn:
			check();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(finish);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the settings on every resume so the widgets show values saved elsewhere.
		// Listeners are attached after the widgets are ticked, so restoring the radio button does
		// not fire onCheckedChanged and re-save the notice setting.
		Consta.loadConfig();
		setMsgType(Consta.MSGRECIVE);
		setNoticeType(Consta.NOTICEVOICE);
		btnback.setOnClickListener(this);
		versionbtn.setOnClickListener(this);
		chk1show.setOnClickListener(this);
		chk2show.setOnClickListener(this);
		chk3show.setOnClickListener(this);
		chk4show.setOnClickListener(this);
		chk5show.setOnClickListener(this);
		chk6show.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
	}

	/**
	 * 提示通知设置
	 * 
	 * @param type
	 */
	private void setNoticeType(int type) {
		// Reads Consta.NOTICEVOICE and ticks its radio button. The codes are 0 none, 1 sound, 2
		// vibrate and 3 both, matching what onCheckedChanged writes. Any other value leaves the
		// group as it is.
		if (Consta.NOTICEVOICE == 2) {
			radiobtnvibrate.setChecked(true);
		} else if (Consta.NOTICEVOICE == 1) {
			radiobtnsound.setChecked(true);
		} else if (Consta.NOTICEVOICE == 3) {
			radiobtnboth.setChecked(true);
		} else if (Consta.NOTICEVOICE == 0) {
			radiobtnnon.setChecked(true);
		}
	}

	private void setMsgType(int type) {
		// Box n+1 is ticked when CTool.parse(Consta.MSGRECIVE, n) is true, for n from 0 to 5. This
		// method only ticks boxes and never clears them.
		if (CTool.parse(Consta.MSGRECIVE, 0))
			chk1show.setChecked(true);
		if (CTool.parse(Consta.MSGRECIVE, 1))
			chk2show.setChecked(true);
		if (CTool.parse(Consta.MSGRECIVE, 2))
			chk3show.setChecked(true);
		if (CTool.parse(Consta.MSGRECIVE, 3))
			chk4show.setChecked(true);
		if (CTool.parse(Consta.MSGRECIVE, 4))
			chk5show.setChecked(true);
		if (CTool.parse(Consta.MSGRECIVE, 5))
			chk6show.setChecked(true);
	}

	private void check() {
		// BIND_AUTO_CREATE starts NowCheckServices if it is not running. The connection callbacks
		// do nothing; onDestroy unbinds.
		Intent intent = new Intent(this, NowCheckServices.class);
		bound = bindService(intent, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only when bindService reported success, because unbinding a connection that was
		// never bound throws.
		if (bound)
			unbindService(conn);
	}

	public String getCurrentVersion() {
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			// Stores the integer versionCode as a string for later comparison, and returns
			// versionName for display.
			versionCode = pi.versionCode + "";
			versionName = pi.versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Fallback label shown in the version field when the package lookup fails.
			return "版本获取错误";
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		alert.cancel();
		// Any message re-enables the version button. The handler ignores the what value, so 100 is
		// only a tag.
		handler.sendEmptyMessage(100);
		if (which == DialogInterface.BUTTON_POSITIVE)
			Updatelogin.downloadTheFile(url, this, true);
		else if (which == DialogInterface.BUTTON_NEUTRAL) {
			// The neutral button ends the process only when an update is mandatory. Otherwise it
			// just closes the dialog.
			if (mustUpdateTag)
				System.exit(0);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radiobtnsound:
			// Maps each radio id to the code setNoticeType reads back. An unlisted id keeps the
			// old value, but it is still saved below.
			Consta.NOTICEVOICE = 1;
			break;
		case R.id.radiobtnvibrate:
			Consta.NOTICEVOICE = 2;
			break;
		case R.id.radiobtnboth:
			Consta.NOTICEVOICE = 3;
			break;
		case R.id.radiobtnnon:
			Consta.NOTICEVOICE = 0;
		}
		Log.e("lanlong", Consta.NOTICEVOICE + "设置改变--");
		Consta.saveNoticeConfig();
	}

	/**
	 * Created on the main thread without an explicit Looper, so handleMessage runs on the main
	 * thread, where the button may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			versionbtn.setEnabled(true);
		}
	};

	private boolean bound = false;
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the message-type setting locally first, so it survives even if the server
		// update below is skipped or fails.
		Consta.saveMSGConfig();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The network call runs off the main thread and only for a logged-in state, where
				// loginstate is at least 1. It sends MSGRECIVE as a decimal string.
				if (Consta.loginstate >= 1) {
					String request_update = ClientCenter.requestOfUpdatePushLevel(Consta.MSGRECIVE + "");
					ClientCenter.receiveDataByBytes(request_update, new Httpcallback() {

						@Override
						public void success(String result) {
							Log.e("lanlong", result);
							// Reads the push-level flag from the response. The server error code
							// and text are then taken from ClientCenter's last-error state.
							boolean updated = (Boolean) ClientCenter.valueOfRequest(result, ClientCenter.PUSH_LEVEL);
							String errorcode = ClientCenter.getLastErrorCode();
							String errmsg = ClientCenter.getLastError();
							boolean tag = AccountHelper.parseErrorCode(errorcode, errmsg, SystemConfigActivity.this);
							Log.e("lanlong", errorcode + "-" + errmsg + "-" + updated);
							// When parseErrorCode returns false the screen is closed, but the
							// toast below still follows.
							if (!tag)
								finish();
							// Shows the server's last error text when the update was refused, and
							// a success message otherwise.
							if (!updated) {
								showInThread(ClientCenter.getLastError());
							}
							else{
								showInThread("设置应用成功!");
							}
						}

						@Override
						public void error(Exception ex) {
							ex.printStackTrace();
							// Network failure: the message includes ClientCenter's last error
							// text.
							showInThread("设置更新失败,原因:" + ClientCenter.getLastError());
						}
					});
				}
			}
		}).start();
	}
}
