package com.zenravio.app.t;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class AccountHelper {
	/**
	 * Returns true (the caller goes on with the reply) for empty or unrecognised codes and false
	 * for the listed BL codes. Either argument null throws before any check.
	 */
	public static boolean parseErrorCode(String errorcode, String errorMsg,Context ctx) {
		boolean isFinish;

		if (errorcode.length() < 1 || errorMsg.length() < 1) {
			isFinish = true;
		} else if ("BL046".equals(errorcode) || "BL034".equals(errorcode)
				|| "BL032".equals(errorcode)) {
			isFinish = false;
		} else if ("BL035".equals(errorcode) || "BL043".equals(errorcode)) {
			// 账号已在别的手机登录：清除本地账号并弹出提示
			isFinish = false;
			Consta.clearLocalUser();
			// Callers are request threads: the dialog is shown on the main thread, and this
			// method returns at once.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showOtherLoginDialog(ctx);
				}
			});
		} else {
			isFinish = true;
		}
		return isFinish;
	}
	
	
	
	/**
	 * 显示在别的手机登录的提示框
	 */
	public static void showOtherLoginDialog(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("消息提醒");
		builder.setMessage("账号在别的手机登录.如果不是你本人登录,请联系客服.");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dia = builder.create();
		dia.show();
	}
	public void showLoginDialog(final Context ctx){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("消息提醒");
			builder.setMessage("账号未登录,是否登录?");
			builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Activity act = (Activity)ctx;
					act.finish();
				}
			});			
			builder.create().show();
	}
}
