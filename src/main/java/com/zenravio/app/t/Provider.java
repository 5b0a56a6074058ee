/*
 * Parses the JSON asset local/provider_id.txt once and keeps the resulting ProviderItem as a
 * shared instance. ready creates the item before init fills it, so after an IOException or
 * JSONException the item keeps its "0" defaults, or any field set before the failure.
 * Consta.assetManager must be set before the first call.
 */
package com.zenravio.app.t;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;

public class Provider {

	private static final String CONFIGFILEPATH = "local";
	private static final String CONFIGFILENAME = "provider_id.txt";
	private static ProviderItem instance = null;
	
	
	public static ProviderItem ready(){
		if(instance == null){
			instance = new ProviderItem();	
			init(Consta.assetManager);
		}
		return instance;
	}
	
	private static void init(AssetManager am){
		try {
			InputStream in = am.open(CONFIGFILEPATH + "/" + CONFIGFILENAME);
			Reader reader = new InputStreamReader(in);
			int temp;
			int len = 0;
			char[] context = new char[1024]; //默认这个文本文件不会超过1024个字符
			while((temp = reader.read()) != -1){
				context[len] = (char)temp;
				len ++;
			}
			reader.close();
			// len counts the characters read, so only the filled part of the buffer becomes the
			// string.
			String json = new String(context, 0, len);
			instance.readFromJson(json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	
	}
	
}
