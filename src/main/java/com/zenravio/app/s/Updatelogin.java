package com.zenravio.app.s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tordenor.bo.VersionBO;
import com.tordenor.net.ClientCenter;
import com.tordenor.net.Httpcallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 版本检查与更新: the version services check here; the update is downloaded into the app's files
 * and handed to the package installer.
 */
public class Updatelogin {
	private static final String TAG = "Updatelogin";
	private static final String APKNAME = "update.apk";

	/**
	 * 向服务器查询版本, 服务器的版本较新时询问是否更新. Called from a service, on its main thread.
	 * @param sayCurrent 不需要更新时是否提示"已是最新版本"
	 */
	public static void checkVersion(final Context context, final boolean sayCurrent) {
		// msg.obj is the server's VersionBO, or null when the request failed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				VersionBO bo = (VersionBO) msg.obj;
				if (bo == null)
					Toast.makeText(context, "版本检查失败,请重试!", Toast.LENGTH_SHORT).show();
				else if (isNewer(bo.getVersion(), getVersionName(context)))
					showUpdateDialog(context, bo.getUrl());
				else if (sayCurrent)
					Toast.makeText(context, "当前已是最新版本!", Toast.LENGTH_SHORT).show();
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				ClientCenter.receiveDataByBytes(ClientCenter.requestOfGetVersionInfo(), new Httpcallback() {

					@Override
					public void success(String result) {
						handler.obtainMessage(0, ClientCenter.valueOfRequest(result, ClientCenter.VERSION_INFO)).sendToTarget();
					}

					@Override
					public void error(Exception ex) {
						ex.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				});
			}
		}).start();
	}

	private static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按点分的数字逐段比较, 缺少的段按 0 计: 1.10 比 1.9 新, 1.0 与 1 相同.
	 */
	private static boolean isNewer(String server, String local) {
		String[] s = server.split("\\.");
		String[] l = local.split("\\.");
		for (int i = 0; i < Math.max(s.length, l.length); i++) {
			int a = i < s.length ? Integer.parseInt(s[i].trim()) : 0;
			int b = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
			if (a != b)
				return a > b;
		}
		return false;
	}

	/**
	 * The context is a service, so the dialog's window is a system alert (SYSTEM_ALERT_WINDOW).
	 */
	private static void showUpdateDialog(final Context context, final String url) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本,是否现在更新?")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {
						downloadTheFile(url, context, false);
					}
				}).setNegativeButton("取消", null).create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * 下载新版本并交给安装程序.
	 * @param show 下载时显示进度框; only a caller with an activity window (SystemConfigActivity) passes true
	 */
	@SuppressWarnings("deprecation")
	public static void downloadTheFile(final String url, final Context context, boolean show) {
		final ProgressDialog progress = show ? ProgressDialog.show(context, null, "正在下载新版本...") : null;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					// World-readable so the installer, another app, can read it (targetSdkVersion 19).
					OutputStream out = context.openFileOutput(APKNAME, Context.MODE_WORLD_READABLE);
					byte[] buffer = new byte[1024];
					int count;
					while ((count = in.read(buffer)) != -1)
						out.write(buffer, 0, count);
					out.close();
					in.close();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(context.getFileStreamPath(APKNAME)),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "新版本下载失败", e);
				} finally {
					if (progress != null)
						progress.dismiss();
				}
			}
		}).start();
	}
}
