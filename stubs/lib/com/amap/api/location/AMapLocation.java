// Stand-in for the AMap location SDK (a position fix).
package com.amap.api.location;

import android.location.Location;

/**
 * A position fix that adds an error code, error text and location type, all unset until their
 * setters run.
 */
public class AMapLocation extends Location {
	private int errorCode;
	private String errorInfo = "";
	private int locationType;

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	// 这里没有逆地理编码，地址信息都为空
	public String getAddress() {
		return "";
	}

	public String getCountry() {
		return "";
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getStreet() {
		return "";
	}

	public String getStreetNum() {
		return "";
	}

	public String getCityCode() {
		return "";
	}

	public String getAdCode() {
		return "";
	}

	public String getAoiName() {
		return "";
	}
}
