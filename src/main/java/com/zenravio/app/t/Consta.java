/*
 * Holds app-wide state in static fields and reads it from, and writes it to, two SharedPreferences
 * files through PHelper. The "config" file keeps the push-type bitmask, the notice setting, the
 * update-check time and a login flag. The "account" file keeps the last login time, mobile and
 * password. APP, or SERVICEAPP for getNoticeConfig, must be assigned before any of these methods
 * run, because each builds a PHelper from it.
 */
package com.zenravio.app.t;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.tordenor.bo.PrivilegeBO;

public class Consta {
	/**
	 * 收到通知栏消息时消息的跳转类包名Key
	 */
	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	/**
	 * 收到通知栏消息时消息的跳转类类名Key
	 */
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";
	public static final String XMPP_HOST = "XMPP_HOST";
	public static final String XMPP_PORT = "XMPP_PORT";
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
	public static final String SHARED_PREFERENCE_NAME = "zenravio_preferences";
	public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";	
	public static final String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.NOTIFICATION_CLEARED";
	private static final String TAG = "Consta";
	/**
	 * This is the context for every read and write here except getNoticeConfig and the
	 * update-check methods, which take their own context.
	 */
	public static Context APP;
	public static boolean ischeckversion = true;
	public static Context SERVICEAPP;
	public static Context app_xmpp_service;
	public static AssetManager assetManager;
	public static String SESSIONID = "";
	public static PrivilegeBO USER = null;
	public static long LASTLOGINTIME = 0;
	public static final String USERKEY = "user";
	public static final String SYMBOLLEVEL = "symbollevel";
	public static final String PUSHLEVEL = "pushlevel";
	public static final String SESSIONKEY = "session";
	public static final String PWDKEY = "password";
	public static String IMIP = "im-server.example";
	public static int IMPORT = 5222;
	public static final String LASTLOGINKEY = "llk";
	public static String MSGRECIVEKEY = "msgstype";
	/**
	 * This is a bitmask of message types to receive, where bit n stands for type n+1. 63 sets the
	 * low six bits, so all types are on.
	 */
	public static int MSGRECIVE = 63;
	public static String NOTICEVOICEKEY = "noticetype";
	public static int NOTICEVOICE = 0;
	/**
	 * Example for setConfigMsgType(3, false) starting from 63: 63 & ~4 = 59, which clears bit 2.
	 */
	public static int loginstate = -3;
	public static boolean NEEDAUTOLOGIN = true;
	public static final String ACCOUNTFILE = "account";
	public static final String CONFIGFILE = "config";
	
	/**
	 * 保存消息推送类型
	 */
	public static void saveMSGConfig(){
		PHelper editor = new PHelper(APP, CONFIGFILE);
		SharedPreferences config = editor.getEditor();
		// commit writes the value synchronously before the log line runs.
		config.edit().putInt(MSGRECIVEKEY, MSGRECIVE).commit();	
		Log.e(TAG,"推送类型设置保存到本地："+MSGRECIVE);
	}
	
	/**
	 * 保存提醒设置
	 */
	public static void saveNoticeConfig(){
		PHelper editor = new PHelper(APP, CONFIGFILE);
		SharedPreferences config = editor.getEditor();
		Log.e(TAG,NOTICEVOICE+"保存值");
		config.edit().putInt(NOTICEVOICEKEY, NOTICEVOICE).commit();				
	}
	
	/**
	 * 设置 设置的类型
	 * @param index 消息类型序号,从 1 开始
	 * @param recive 表示是否接收此类型的消息
	 */
	public static void setConfigMsgType(int index,boolean recive){
		// Index counts from 1, bit positions from 0, so type 1 is bit 0. calc with false flips the
		// bit, so a type not received is cleared instead.
		MSGRECIVE = recive ? CTool.calc(MSGRECIVE, index - 1, true) : MSGRECIVE & ~(1 << (index - 1));
	}
	
	/**
	 * 加载本地配置
	 */
	public static void loadConfig(){
		PHelper editor = new PHelper(APP, CONFIGFILE);
		SharedPreferences config = editor.getEditor();
		MSGRECIVE = config.getInt(MSGRECIVEKEY, 0x3f); 	//0x3F表示 二进制的 111111 代表低6位为1 表示全部需要推送
		Log.e(TAG,"设置提取:"+MSGRECIVE);
		NOTICEVOICE = config.getInt(NOTICEVOICEKEY, 0x01);
		Log.e(TAG,"提醒设置提取:"+NOTICEVOICE);
	}
	
	/**
	 * 提醒设置提取
	 */
	public static int getNoticeConfig(){
		PHelper editor = new PHelper(SERVICEAPP, CONFIGFILE);
		SharedPreferences config = editor.getEditor();
		// The same default as loadConfig (1, sound), so both readers agree before any save.
		return config.getInt(NOTICEVOICEKEY, 0x01);
	}
	

	
	/**
	 * 保存
	 */
	public static void saveUser(){
		PHelper editor = new PHelper(APP, ACCOUNTFILE);
		SharedPreferences.Editor e = editor.getEditor().edit();
		e.putLong(LASTLOGINKEY, LASTLOGINTIME);
		// USER must not be null here, or this line throws.
		e.putString(USERKEY, USER.getMobile());
		e.putString(PWDKEY,USER.getPassword());
	    Log.i(TAG, "save user:"+USER.getMobile());
		e.commit();
	}
	
	/**
	 * Clears every key in the account file, but USER and LASTLOGINTIME in memory are left as they
	 * are.
	 */
	public static void clearLocalUser(){
		PHelper editor = new PHelper(APP, ACCOUNTFILE);
		SharedPreferences.Editor e = editor.getEditor().edit();
		e.clear().commit();
	}
	
	/***
	 * 加载用户信息
	 */
	public static synchronized void loadUser(){
		// Reads from storage only while USER is null. Once USER is set, later calls change
		// nothing, even after clearLocalUser. Missing keys give 0 and empty strings.
		if(USER == null){
			USER = new PrivilegeBO();
			PHelper editor = new PHelper(APP, ACCOUNTFILE);
			SharedPreferences ed = editor.getEditor();
			LASTLOGINTIME = ed.getLong(LASTLOGINKEY, 0);
			USER.setMobile(ed.getString(USERKEY, ""));
			USER.setPassword(ed.getString(PWDKEY, ""));
		}
	}
	
	private static long LASTCHECKUPDATE = 0;
	
	/**
	 * 是否更新版本
	 */
	public static boolean loadLastCheckUpdate(Context ctx){
		boolean ischeck = false;
		PHelper editor = new PHelper(ctx, CONFIGFILE);
		SharedPreferences config = editor.getEditor();
		String isfd = config.getString("fdlogin", "false");
		// An update check is only considered after setLoginFlag has stored "true". Until then this
		// returns false.
		if(isfd.equalsIgnoreCase("true")){
			LASTCHECKUPDATE = config.getLong("LASTCHECKUPDATE", 0);
			long now = System.currentTimeMillis();
			// 12*60*60*1000 = 43,200,000 ms, which is 12 hours since the stored check time. With
			// no stored time the default is 0, so the check is due.
			if(now - LASTCHECKUPDATE > 12*60*60*1000){
				ischeck = true;
			}
		}
		return ischeck;
	}
	
	public static void setLastCheckUpdate(Context ctx,long checkTime){	
		// Only the in-memory copy and the stored value change here. loadLastCheckUpdate reads the
		// stored one.
		LASTCHECKUPDATE = checkTime;
		PHelper editor = new PHelper(ctx, CONFIGFILE);
		SharedPreferences config = editor.getEditor();
		config.edit().putLong("LASTCHECKUPDATE", LASTCHECKUPDATE).commit();
	}
	
	public static void setLoginFlag(Context ctx){
		PHelper editor = new PHelper(ctx, CONFIGFILE);
		SharedPreferences config = editor.getEditor();
		config.edit().putString("fdlogin", "true").commit();
	}
}
