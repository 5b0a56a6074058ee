/*
 * Builds and reads the message bodies that carry image and audio attachments. An upload response
 * in JSON becomes prefix + "id=<fileID>&code=<fileCode>" + suffix, and the parse methods strip the
 * prefix and suffix off again. Image and audio bodies share the suffix and differ only in their
 * prefix. Any failure to wrap or parse yields null.
 */
package com.zenravio.app.x;

import org.json.JSONException;
import org.json.JSONObject;

/** xmpp工具类 */
public class MessageUtil {

	private static final String CUSTOMIMAGEPREFIX = "|&img:";

	private static final String CUSTOMSUFFIX = ":end|";

	/**
	 * True only when the body starts with the prefix and ends with the suffix, as built by
	 * wrapCustomImageUrl. Null or empty gives false.
	 */
	private static boolean isCustomImageMsg(String msgBody) {
		if (msgBody == null || msgBody.length() < 1) {
			return false;
		}
		int len = msgBody.length();
		if (msgBody.indexOf(CUSTOMIMAGEPREFIX) == 0
				&& msgBody.lastIndexOf(CUSTOMSUFFIX) == len
						- CUSTOMSUFFIX.length()) {
			return true;
		}
		return false;
	}

	/** 包装自定义格式的图片 */
	public static String wrapCustomImageUrl(String uploadres) {
		// A false success flag, a missing field or malformed JSON all end in a null return rather
		// than a thrown exception. Example: {"success":true,"fileID":"7","fileCode":"ab"} gives
		// "|&img:id=7&code=ab:end|".
		try {
			JSONObject jo = new JSONObject(uploadres);
			boolean success = jo.getBoolean("success");
			if (success) {
				StringBuffer sb = new StringBuffer(128);
				sb.append(CUSTOMIMAGEPREFIX);
				sb.append("id=").append(jo.getString("fileID")).append("&code=")
						.append(jo.getString("fileCode"));
				sb.append(CUSTOMSUFFIX);
				return sb.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/** 解析图片的url */
	public static String parseCustomImageUrl(String msgbody) {
		String res = null;
		// Bodies that do not match, audio bodies included, leave res null.
		if (isCustomImageMsg(msgbody)) {
			// Drops the prefix and suffix: "|&img:id=7&code=ab:end|" gives "id=7&code=ab".
			res = msgbody.substring(CUSTOMIMAGEPREFIX.length(),
					msgbody.length() - CUSTOMSUFFIX.length());
		}
		return res;
	}

	/**
	 * Audio counterpart of CUSTOMIMAGEPREFIX. It shares CUSTOMSUFFIX, so only the prefix tells the
	 * two kinds apart.
	 */
	private static final String CUSTOMAUDIOPREFIX = "|&aud:";

	private static boolean isCustomAudioMsg(String msgBody) {
		if (msgBody == null || msgBody.length() < 1) {
			return false;
		}
		int len = msgBody.length();
		if (msgBody.indexOf(CUSTOMAUDIOPREFIX) == 0
				&& msgBody.lastIndexOf(CUSTOMSUFFIX) == len
						- CUSTOMSUFFIX.length()) {
			return true;
		}
		return false;
	}

	/** 包装自定义格式的音频 */
	public static String wrapCustomAudioUrl(String uploadres) {
		// Same flow as wrapCustomImageUrl; the example response gives "|&aud:id=7&code=ab:end|".
		try {
			JSONObject jo = new JSONObject(uploadres);
			boolean success = jo.getBoolean("success");
			if (success) {
				StringBuffer sb = new StringBuffer(128);
				sb.append(CUSTOMAUDIOPREFIX);
				sb.append("id=").append(jo.getString("fileID")).append("&code=")
						.append(jo.getString("fileCode"));
				sb.append(CUSTOMSUFFIX);
				return sb.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/** 解析音频的url */
	public static String parseCustomAudioUrl(String msgbody) {
		String res = null;
		// Image bodies fail this check because their prefix differs, so each parse method returns
		// null for the other kind.
		if (isCustomAudioMsg(msgbody)) {
			res = msgbody.substring(CUSTOMAUDIOPREFIX.length(),
					msgbody.length() - CUSTOMSUFFIX.length());
		}
		return res;
	}

}
