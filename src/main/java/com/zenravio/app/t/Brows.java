/*
 * Loads every image in the assets folder "brows" into a map keyed by file name, then uses it to
 * turn wrapped tokens in text into inline images. ready builds one shared instance from
 * Consta.assetManager on its first call, so that field must be set before then. setText and
 * appendText build a SpannableString and, for each key, put an ImageSpan over each place where the
 * key appears as wrapped by wrapBrow. getDrawable serves the same map to Html image lookup.
 */
package com.zenravio.app.t;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public class Brows implements Html.ImageGetter{

	private static Brows instance;
	
	private HashMap<String, Drawable> brows;
	
	/**
	 * The catch is outside the loop, so an IOException while listing or opening a file stops
	 * loading there. Images read before it stay in the map, and the instance is still built.
	 */
	private Brows(AssetManager am) {
		brows = new HashMap<String, Drawable>();
		try {
			String[] files = am.list("brows");
			for (String string : files) {
				InputStream in = am.open("brows/" + string);
				Drawable drawable = Drawable.createFromStream(in, string);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				in.close();
				brows.put(string, drawable);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Brows ready(){
		if(instance == null){
			instance = new Brows(Consta.assetManager);
		}
		return instance;
	}
	
	/**
	 * 配合editText 使用时，将表情追加到文本末尾
	 */
	public void appendText(EditText tv,String brow){
		// Spans are rebuilt over the whole text, not just the new token, because setText replaces
		// the old content.
		String str = tv.getEditableText().toString() + brow;
		SpannableString spannable = new SpannableString(str);
		Set<String> set = brows.keySet();
		for (String s : set) {
			replaceText(str, s, spannable);
		}
		tv.setText(spannable);
	}
	
	public void setText(TextView tv,String s){
		SpannableString spannable = new SpannableString(s);
		Set<String> set = brows.keySet();
		for (String str : set) {
			replaceText(s, str, spannable);
		}
		tv.setText(spannable);
	}
	
	public void setText(EditText tv,String s){
		SpannableString spannable = new SpannableString(s);
		Set<String> set = brows.keySet();
		for (String str : set) {
			replaceText(s, str, spannable);
		}
		tv.setText(spannable);
	}	
	
	private void replaceText(String str,String whichBrow,SpannableString spannable){
		// Every span is 18 chars long. wrapBrow adds 11 ("|brow:" is 6, ":end|" is 5), so this
		// only fits 7-char keys.
		int start = findIndex(str, whichBrow, 0);
		if(start >= 0){
			Drawable mDrawable = brows.get(whichBrow).mutate();
			if (mDrawable != null) {
				while(start >= 0){
					ImageSpan span = new ImageSpan(mDrawable,ImageSpan.ALIGN_BASELINE);
					spannable.setSpan(span, start, start + 18,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					start = findIndex(str, whichBrow, start + 18);					
				}
			}
		}
		
	}
	/**
	 * Returns -1 when there is no further occurrence at or after start, which ends the loop in
	 * replaceText.
	 */
	private int findIndex(String str,String whichBrow,int start){
		String temp = wrapBrow(whichBrow);
		return str.indexOf(temp, start);
	}
	
	@Override
	public Drawable getDrawable(String source) {
		return brows.get(source);
	}
	
	public int getCount() {
		return brows.size();
	}

	public Drawable getBrow(int pos) {
		// Positions follow the HashMap key order, which is unsorted. The map is only filled in the
		// constructor, so getBrow and getBrowId give matching entries for the same pos. A pos
		// outside 0 to getCount()-1 throws ArrayIndexOutOfBoundsException.
		Object[] keys = brows.keySet().toArray();
		return brows.get(keys[pos]);
	}

	public String getBrowId(int pos) {
		Object[] keys = brows.keySet().toArray();
		return keys[pos].toString();
	}
	
	/**
	 * For example, "abc" becomes "|brow:abc:end|".
	 */
	public static String wrapBrow(String str){
		return "|brow:"+str+":end|";
	}
}
