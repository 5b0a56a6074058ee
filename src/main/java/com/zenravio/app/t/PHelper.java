/*
 * Wraps one named SharedPreferences file opened with MODE_MULTI_PROCESS. Each setter opens an
 * editor, writes one or more keys and commits at once. Int and Object values are stored as
 * strings, so read them back with getValue. Only boolean is stored as its own type.
 */
package com.zenravio.app.t;

import android.content.Context;
import android.content.SharedPreferences;

public class PHelper {
	Context context;
	SharedPreferences sp;
	/**SharedPreference编辑器*/
	SharedPreferences.Editor editor;

	public PHelper(Context context, String spName) {
		super();
		this.context = context;
		sp = this.context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
	}
	
	public void setValue(String key, String value){
		this.editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void setValue(String key, Object value){
		this.editor = sp.edit();
		editor.putString(key, value.toString());
		editor.commit();
	}
	
	public void setValue(String key, boolean value){
		this.editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void setValue(String key, int value){
		this.editor = sp.edit();
		// Example: 5 is stored as the string "5".
		editor.putString(key, value+"");
		editor.commit();
	}
	
	public SharedPreferences getEditor(){
		return sp;
	}
	
	public SharedPreferences reset(){
		sp.edit().clear().commit();
		return sp;
	}
	
	
	/**
	 * 如果参数有一个为空或长度不一致,则不做任何修改
	 */
	public void setValues(String[] key,String[] value){
		if(key == null || value == null || key.length != value.length){
			return ;
		}
		this.editor = sp.edit();
		// One commit writes all keys together. If a key appears twice, the lower index is put last
		// and its value wins.
		for(int i=key.length-1;i>-1;i--){
			editor.putString(key[i], value[i]);
		}
		editor.commit();

	}
	
	
	public String getValue(String key){
		// A missing key gives "".
		return sp.getString(key, "");
	}
}
