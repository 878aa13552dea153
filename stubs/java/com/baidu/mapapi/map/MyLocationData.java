/* Stand-in for the Baidu Map SDK's MyLocationData and its Builder (the stand-in draws no location layer). */
package com.baidu.mapapi.map;

public class MyLocationData {

	/**
	 * The latitude and longitude are dropped here, unlike the SDK's builder, which keeps them in
	 * the data it builds.
	 */
	public static class Builder {

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
