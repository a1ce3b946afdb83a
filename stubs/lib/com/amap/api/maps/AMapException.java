// Stand-in for the AMap maps SDK (error; thrown when no map app is installed).
package com.amap.api.maps;

public class AMapException extends Exception {

	public AMapException(String errorMessage) {
		super(errorMessage);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
