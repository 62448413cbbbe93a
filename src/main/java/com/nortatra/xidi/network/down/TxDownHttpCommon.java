/*
 * Abstract Runnable base that gives download tasks shared timeouts in milliseconds, buffer sizes
 * and a UTF-8 default encoding; subclasses supply run.
 */
package com.nortatra.xidi.network.down;

/** 
 *  网络通讯，一般变量及常量 定义
 */
public abstract class TxDownHttpCommon implements Runnable {
	//超时时间设置
	public static final int TIMEOUT = 30 * 1000;//超时时间
	protected static final int SOCKET_BUFFER_SIZE = 2048;
	protected static final int BUFFERED_READER_SIZE = 8192;
	
	public static final int TIMEOUT_3G=10*1000;
	public static final int TIMEOUT_2G=30*1000;
	public static final int TIMEOUT_WIFI_4G=8*1000;
	public static final int TIMEOUT_SHORT=10*1000;
	
	// 编码方式，字符串编码：UTF-8
	protected String mEncoding = "UTF-8";

}
