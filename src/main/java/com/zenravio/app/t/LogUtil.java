/*
 * Builds a log tag as "LC_" plus the class's simple name, for example LC_Brows.
 */
package com.zenravio.app.t;

public class LogUtil {
	public static String makeLogTag(Class<?> cls){
		return "LC_" + cls.getSimpleName();
	}
}
