/*
 * Checks SearchHelper's route search over the grid in route.json. setUp loads the JSON from the
 * test resources and clears Robolectric's log; search wraps pixel coordinates as Points for
 * SearchHelper.instace().search; logged reads the last message under dev_tag. A result is a list
 * of tile-centre points running from the objective to the start.
 */
package com.qualeza.android.bocheke.searchmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Indoor route search on route.json: 8x6 tiles of 32 px, a wall down column 3 open only in the
 * bottom row, and cell (6,1) boxed in. SearchHelper only logs the -1 and 0 flags. No Context is
 * needed, so a plain Application stands in for the app's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchHelperTest {
	private static final int TILE = 32;
	private JSONObject route;

	@Before
	public void setUp() throws Exception {
		InputStream in = getClass().getResourceAsStream("/searchmap/route.json");
		// The \\A delimiter makes the whole stream one token, so next() returns the full file.
		route = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		// Clears logs left by earlier tests, so logged sees only this test's messages.
		ShadowLog.clear();
	}

	private List<Point> search(int objX, int objY, int startX, int startY) throws Exception {
		return SearchHelper.instace().search(route, new Point(objX, objY), new Point(startX, startY));
	}

	private String logged() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("dev_tag");
		// The last message under dev_tag; if none was logged, the index is -1 and the test fails.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void pathGoesAroundTheWallFromObjectiveToStart() throws Exception {
		// The objective (133,37) lies in tile (4,1) and the start (52,52) in tile (1,1). Points
		// are tile centres, x*32+16, so the path runs from (144,48) to (48,48).
		List<Point> path = search(4 * TILE + 5, TILE + 5, TILE + 20, TILE + 20);
		assertEquals(new Point(4 * TILE + 16, TILE + 16), path.get(0));
		assertEquals(new Point(TILE + 16, TILE + 16), path.get(path.size() - 1));
		Point last = null;
		for (Point p : path) {
			// Integer division maps each point back to its tile, for checks against the wall and
			// against jumps.
			int x = p.x / TILE, y = p.y / TILE;
			assertTrue("through the wall at " + p, x != 3 || y == 5);
			if (last != null) {
				// A step may move at most one tile along each axis, so diagonal moves are allowed.
				assertTrue("a jump to " + p, Math.abs(x - last.x / TILE) <= 1 && Math.abs(y - last.y / TILE) <= 1);
			}
			last = p;
		}
		// (112,176) is the centre of tile (3,5), the wall's only gap.
		assertTrue(path.contains(new Point(3 * TILE + 16, 5 * TILE + 16)));
	}

	@Test
	public void noPathIntoTheBox() throws Exception {
		assertTrue(search(6 * TILE + 16, TILE + 16, TILE, TILE).isEmpty());
		assertEquals("没找到！", logged());
	}

	@Test
	public void pointOffTheMapIsBadInput() throws Exception {
		// x = 257 falls in tile 8, past the last of the columns 0..7.
		assertTrue(search(8 * TILE + 1, TILE, TILE, TILE).isEmpty());
		assertEquals("传输数据有误！", logged());
	}
}
