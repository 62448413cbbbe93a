/*
 * Checked exception that carries only a message string; callers must catch or declare it.
 */
package com.nortatra.xidi.network.down;

/** 
 * 与服务器通信异常 
 */
@SuppressWarnings("serial")
public class TxDownHttpStatusException extends Exception {
	public TxDownHttpStatusException(String message) {
		super(message);
	}
}
