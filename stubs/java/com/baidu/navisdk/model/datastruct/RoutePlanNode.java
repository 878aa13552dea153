/* Stand-in for the Baidu Navi SDK's RoutePlanNode (a route point being picked). */
package com.baidu.navisdk.model.datastruct;

public class RoutePlanNode {

	public void setFrom(int from) {
		// where the point came from; the stand-in plans no route with it
	}
}
