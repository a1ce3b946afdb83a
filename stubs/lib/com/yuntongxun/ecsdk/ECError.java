// Stand-in for the Yuntongxun IM SDK (result code; 200 = OK).
package com.yuntongxun.ecsdk;

public class ECError {
	public int errorCode;

	public ECError(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ECError{errorCode=" + errorCode + "}";
	}
}
