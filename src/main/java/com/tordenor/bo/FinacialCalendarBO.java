package com.tordenor.bo;

/**
 * 财经日历信息: info is JSON with title, importance, previous, forecast and result.
 */
public class FinacialCalendarBO {
	private String id;
	private String date;
	private String time;
	private String info;

	public FinacialCalendarBO(String id, String date, String time, String info) {
		this.id = id;
		this.date = date;
		this.time = time;
		this.info = info;
	}

	public String getTime() {
		return time;
	}

	public String getInfo() {
		return info;
	}
}
