/*
 * Stand-in for the Baidu Location SDK's LocationClientOption. Only the scan span changes what the
 * stand-in does; the other settings are taken as given.
 */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setAddrType(String addrType) {
	}
}
