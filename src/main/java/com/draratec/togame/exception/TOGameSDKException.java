/*
 * Checked exception for SDK failures that can carry an integer error code, set through the
 * two-argument constructor or the setter. The code stays 0 when any other constructor is used.
 */
package com.draratec.togame.exception;

public class TOGameSDKException extends Exception{

	private int errorCode ;
	public TOGameSDKException() {
		super();
	}

	public TOGameSDKException(String s) {
		super(s);
	}

	public TOGameSDKException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public TOGameSDKException(Throwable throwable) {
		super(throwable);
	}

	public TOGameSDKException(int errorCode, String tipString) {
		this(tipString);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
