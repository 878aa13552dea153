/*
 * Finds a shortest 8-direction grid path between two pixel positions. search turns both positions
 * into tile indexes, expands tiles from a priority queue, and keeps the goal node in found.
 * getPath then follows parent links from that node to produce tile-centre pixels. found is
 * instance state, so getPath must come after a search on the same instance, and it returns an
 * empty list after a failed search.
 */
package com.qualeza.android.bocheke.searchmap;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A* 寻路。地图为 MapParser 的 map[x][y]，0 为可走，其它为障碍；输入输出都是地图图片上的像素坐标。
 */
public class AStar {
	/** 可走的格子 */
	private static final int FREE = 0;
	/** 直走与斜走一格的代价 */
	private static final int STEP = 10;
	private static final int DIAGONAL = 14;

	private final int[][] map;
	private final int tileSize;
	private AStartNode found;

	public AStar(int[][] map, int tileSize) {
		this.map = map;
		this.tileSize = tileSize;
	}

	/**
	 * Searches from the start to the objective. The two end cells may themselves be tiles (a
	 * berth drawn on the map); every other cell of the path is free, and a diagonal step never
	 * cuts a corner.
	 *
	 * @return -1 数据有误 (空地图或点不在地图上), 0 没有路径, 1 找到
	 */
	public int search(int objX, int objY, int startX, int startY) {
		// Cleared first, so a failed search never leaves an older path for getPath.
		found = null;
		if (map == null || map.length == 0 || map[0].length == 0 || tileSize <= 0
				|| !onMap(objX, objY) || !onMap(startX, startY)) {
			return -1;
		}
		// Pixels become tiles by integer division: with tileSize 20, pixel (45, 61) is tile (2,
		// 3).
		int ox = objX / tileSize, oy = objY / tileSize;
		// best holds the node queued for each tile; a new route to the same tile is queued only
		// when it ranks better.
		AStartNode[][] best = new AStartNode[map.length][map[0].length];
		boolean[][] closed = new boolean[map.length][map[0].length];
		PriorityQueue<AStartNode> open = new PriorityQueue<AStartNode>(16, new NodeFComparator());
		NodeGComparator byG = new NodeGComparator();
		AStartNode start = new AStartNode(startX / tileSize, startY / tileSize, null, 0,
				estimate(startX / tileSize, startY / tileSize, ox, oy));
		open.add(start);
		while (!open.isEmpty()) {
			AStartNode node = open.poll();
			// A tile can be queued more than once; once its first poll closes it, later polls of
			// that tile are skipped.
			if (closed[node.x][node.y]) {
				continue;
			}
			// The goal is tested when it is polled, not when it is queued. The octile estimate
			// never overstates the cost, so the first poll of the goal carries the cheapest path.
			if (node.x == ox && node.y == oy) {
				found = node;
				return 1;
			}
			closed[node.x][node.y] = true;
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					int x = node.x + dx, y = node.y + dy;
					if ((dx == 0 && dy == 0) || x < 0 || y < 0 || x >= map.length || y >= map[0].length
							|| closed[x][y] || !(isFree(x, y) || (x == ox && y == oy))) {
						continue;
					}
					// A diagonal step from (2, 2) to (3, 3) needs both (2, 3) and (3, 2) to be
					// free.
					if (dx != 0 && dy != 0 && !(isFree(node.x, y) && isFree(x, node.y))) {
						continue;
					}
					AStartNode next = new AStartNode(x, y, node,
							node.getG() + (dx != 0 && dy != 0 ? DIAGONAL : STEP), estimate(x, y, ox, oy));
					// The new node replaces the stored one and is queued only when byG ranks it
					// first.
					if (best[x][y] == null || byG.compare(next, best[x][y]) < 0) {
						best[x][y] = next;
						open.add(next);
					}
				}
			}
		}
		// The queue ran empty without reaching the goal tile, so it cannot be reached.
		return 0;
	}

	/**
	 * 路径上每个格子的中心点，从目标到起点
	 */
	public List<Point> getPath() {
		List<Point> path = new ArrayList<Point>();
		for (AStartNode node = found; node != null; node = node.parent) {
			// Tile centre: tile (2, 3) with tileSize 20 becomes pixel (50, 70).
			path.add(new Point(node.x * tileSize + tileSize / 2, node.y * tileSize + tileSize / 2));
		}
		return path;
	}

	private boolean onMap(int x, int y) {
		// Negatives are rejected explicitly because integer division truncates toward zero: -5 /
		// 20 is 0, which would pass the tile check.
		return x >= 0 && y >= 0 && x / tileSize < map.length && y / tileSize < map[0].length;
	}

	private boolean isFree(int x, int y) {
		// Indexed x first, then y, matching map[x][y].
		return map[x][y] == FREE;
	}

	/** 对角距离 (octile) */
	private static int estimate(int x, int y, int ox, int oy) {
		int dx = Math.abs(x - ox), dy = Math.abs(y - oy);
		// dx 3 and dy 1 give 10 * 3 + 4 * 1 = 34, the cost of one diagonal step and two straight
		// steps.
		return STEP * Math.max(dx, dy) + (DIAGONAL - STEP) * Math.min(dx, dy);
	}
}
