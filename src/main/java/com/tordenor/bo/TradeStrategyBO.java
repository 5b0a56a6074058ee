package com.tordenor.bo;

/**
 * 交易策略信息: one strategy of a pair (symbol 1 to 6) on a date; infoType 1 机器信号, 2 人工信号, 3 开仓策略信息.
 */
public class TradeStrategyBO {
	private String symbol;
	private String date;
	private String time;
	private String info;
	private int infoType;

	public TradeStrategyBO(String symbol, String date, String time, String info, int infoType) {
		this.symbol = symbol;
		this.date = date;
		this.time = time;
		this.info = info;
		this.infoType = infoType;
	}

	public String getTime() {
		return time;
	}

	public String getInfo() {
		return info;
	}

	public int getInfoType() {
		return infoType;
	}
}
