package com.tordenor.bo;

/**
 * 财经要闻: one news entry of a date.
 */
public class FinancialNewBO {
	private String date;
	private String time;
	private String info;

	public FinancialNewBO(String date, String time, String info) {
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
