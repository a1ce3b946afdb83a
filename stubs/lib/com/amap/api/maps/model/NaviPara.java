// Stand-in for the AMap maps SDK (navigation target and style).
package com.amap.api.maps.model;

public class NaviPara {
	private LatLng targetPoint;
	private int naviStyle;

	public void setTargetPoint(LatLng targetPoint) {
		this.targetPoint = targetPoint;
	}

	public void setNaviStyle(int naviStyle) {
		this.naviStyle = naviStyle;
	}
}
