/* Stand-in for the Baidu Navi SDK's RoutePlanModel: holds the node being picked on the map. */
package com.baidu.navisdk.model;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class RoutePlanModel {

	private final RoutePlanNode mPointSelectNode = new RoutePlanNode();

	public RoutePlanNode getPointSelectNode() {
		return mPointSelectNode;
	}
}
