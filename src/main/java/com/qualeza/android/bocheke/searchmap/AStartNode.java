/*
 * Holds one immutable search node; parent links lead back to the start, and only f and g are
 * exposed for ordering.
 */
package com.qualeza.android.bocheke.searchmap;

/**
 * A* 的一个格子：g 为起点到此的代价，h 为到目标的估计，f = g + h
 */
class AStartNode {
	final int x;
	final int y;
	final AStartNode parent;
	private final int g;
	private final int h;

	AStartNode(int x, int y, AStartNode parent, int g, int h) {
		this.x = x;
		this.y = y;
		this.parent = parent;
		this.g = g;
		this.h = h;
	}

	public int getF() {
		return g + h;
	}

	public int getG() {
		return g;
	}
}
