/*
 * Mutable holder of one integer x/y pair, with no range check.
 */
package com.qualeza.android.bocheke.beans;

/**
 * coordinate.json 中车位在 map.png 上的像素坐标
 */
public class BCKXY {
	private int x;
	private int y;
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
}
