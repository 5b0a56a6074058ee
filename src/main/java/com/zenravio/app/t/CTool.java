package com.zenravio.app.t;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CTool {

	/**
	 * One shared formatter; SimpleDateFormat keeps state while parsing, so these methods must not
	 * run on several threads at once.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	
	/**
	 * 前一天,解析失败时返回 null
	 */
	public static String backDay(String planDay){
		// Returns null when planDay does not parse.
		String back = null;
		try {
			Date time = sdf.parse(planDay);
			// 24*60*60*1000 = 86,400,000 ms fits in an int.
			long back1day = time.getTime() - 24*60*60*1000;
			Date backday = new Date(back1day);
			back = sdf.format(backday);	
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return back;		
	}
	/**
	 * 后一天,但是不要超过当前时间
	 */
	public static String nextDayStillNow(String planDay){
		try {
			Date time = sdf.parse(planDay);
			long next1day = time.getTime() + 24*60*60*1000;
			// The next day is returned only once its midnight has passed. Otherwise planDay comes
			// back unchanged; on a parse failure it is null.
			if(next1day <= System.currentTimeMillis()){
				Date nextday = new Date(next1day);
				return sdf.format(nextday);
			}			
			
		} catch (ParseException e) {
			e.printStackTrace();
			planDay = null;
		}
		return planDay;			
	}
		
	
	/**
	 * 计算:set 为 true 时将 index 位设置为 1,
	 * 为 false 时将 index 位取反
	 * @param index 位的顺序
	 * @param set true 置位 | false 取反
	 */
	public static int calc(int org,int index,boolean set){
		Integer pow = (int)Math.pow(2, index);
		// byteValue keeps only the low 8 bits, so use indices 0–6: index 2 gives 4. set false
		// flips the bit rather than clearing it.
		byte bit = pow.byteValue();
		return set ? (org | bit):(org ^ bit);
	}
	
	/**
	 * 解析 起始位置从0 开始 
	 * @param org 原数字
	 * @param index 要解析的位
	 */
	public static boolean parse(int org,int index){
		// For example, org 63 with index 5: 32 & 63 is 32, so true; index 6 gives false.
		Integer pow = (int)Math.pow(2, index);
		return pow == (pow & org);
	}

}
