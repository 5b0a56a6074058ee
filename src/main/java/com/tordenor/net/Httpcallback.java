/*
 * Receives the result of ClientCenter.receiveDataByBytes: reply text or failure exception.
 */
package com.tordenor.net;

public interface Httpcallback {
	public abstract void success(String resultString);
	public abstract void error(Exception e);
}
