/* Stand-in for the Baidu Navi SDK's NaviDataEngine: its models by name ("RoutePlanModel" only). */
package com.baidu.navisdk.model;

public class NaviDataEngine {

	private static final NaviDataEngine sInstance = new NaviDataEngine();

	private final RoutePlanModel mRoutePlanModel = new RoutePlanModel();

	public static NaviDataEngine getInstance() {
		return sInstance;
	}

	public Object getModel(String name) {
		return "RoutePlanModel".equals(name) ? mRoutePlanModel : null;
	}
}
