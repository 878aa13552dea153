/*
 * Turns a JSON tile layer into an occupancy grid for path searching. parser() replaces each
 * nonzero gid with its tile size, where 1 is an ordinary tile and 2 or more is a tile spanning
 * that many cells per side. renderingMap() then spreads each large tile over its square so that
 * every cell it covers becomes 1. Finally turn2Astart() transposes the grid from [row][column] to
 * [column][row]. The tileset map is stored on a shared singleton so the recursive marking can look
 * up sizes.
 */
package com.qualeza.android.bocheke.searchmap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapParser {
    private static MapParser mParser = null;
    private Map<Integer, Integer> tilesets = new HashMap<Integer, Integer>();

    private MapParser() {
    }

    private static MapParser getInstance() {
        if (mParser == null) {
            mParser = new MapParser();
        }
        return mParser;
    }

    /**
     * Reads layer width, height and row-major data; data must hold at least width*height ints or
     * getInt throws JSONException.
     */
    public static int[][] parser(JSONObject jObj, Map<Integer, Integer> tilesets) throws JSONException {
        getInstance();
        mParser.tilesets = tilesets;
        System.out.println("原始map数组");
        int width = jObj.getInt("width");
        int height = jObj.getInt("height");
        JSONArray jsonArray = jObj.getJSONArray("data");
        int[][] oldMap = new int[height][width];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                oldMap[i][j] = jsonArray.getInt(i * width + j);
                if (oldMap[i][j] != 0){
                    int gid = oldMap[i][j];
                    // Only a gid that exactly equals a tileset's firstgid gets its size. Any other
                    // nonzero gid counts as size 1.
                    int size = tilesets.containsKey(gid) ? tilesets.get(gid) : 1;
                    oldMap[i][j] = size;
                }
            }
        }
        mParser.renderingMap(oldMap);
        oldMap = mParser.turn2Astart(oldMap);
        return oldMap;
    }

    /**
     * Prints '*' for free cells (0) and a space for occupied ones, one row per line; the grid must
     * have at least one row.
     */
    public static void printMap(int[][] oldMap) {
        int height = oldMap.length;
        int width = oldMap[0].length;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (oldMap[i][j] == 0)
                    System.out.print("*");
                else
                    System.out.print(" ");
            }
            System.out.println(">>> i :" + i);
        }
    }

    public int[][] turn2Astart(int[][] oldMap) {
        // Example: a grid 3 rows high and 5 wide becomes 5 by 3, with newMap[x][y] equal to
        // oldMap[y][x].
        int[][] newMap = new int[oldMap[0].length][oldMap.length];
        int rowmax = newMap.length;
        int columnmax = newMap[0].length;
        for (int i = 0; i < rowmax; i++) {
            for (int j = 0; j < columnmax; j++) {
                newMap[i][j] = oldMap[j][i];
            }
        }
        return newMap;
    }

    /**
     * Marks a curr-by-curr square anchored at (row, column) and extending upward and to the right.
     * The anchor must be at least curr-1 rows below the top and curr-1 columns from the right
     * edge, or the array is indexed out of range.
     */
    private int rendering(int[][] oldMap, int row, int column, int curr) {
        int next = curr;
        // Setting the anchor to 1 first stops the loops below from treating it as a nested large
        // tile.
        oldMap[row][column] = 1;
        for (int i = 0; i < curr; i++) {
            for (int j = 0; j < curr; j++) {
                // A cell holding 2 or more is another large tile inside this square, so its own
                // square is marked recursively. A cell holding 0 or 1 is simply set to 1.
                if (oldMap[row - i][column + j] != 1 && oldMap[row - i][column + j] != 0) {
                    next = j;
                    int temp = oldMap[row - i][column + j];
                    int size = tilesets.containsKey(temp) ? tilesets.get(temp) : 1;
                    // next is recomputed as this column offset plus the nested tile's result, so
                    // the caller's skip reaches past the nested tile.
                    next += rendering(oldMap, row - i, column + j, size);
                } else {
                    oldMap[row - i][column + j] = 1;
                }
            }
        }
        return next;
    }

    /**
     * Scans row by row and expands every cell whose value is 2 or more, meaning a large tile's
     * size rather than a plain occupied cell.
     */
    private void renderingMap(int[][] oldMap) {
        System.out.println("渲染map数组");
        int height = oldMap.length;
        int width = oldMap[0].length;
        int curr;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (oldMap[i][j] != 0 && oldMap[i][j] != 1) {
                    curr = oldMap[i][j];
                    oldMap[i][j] = curr;
                    int next = rendering(oldMap, i, j, curr);
                    // The loop's j++ adds one more, so j moves next columns ahead. Example: a
                    // size-2 tile at column 3 marks columns 3 and 4, and the scan resumes at
                    // column 5.
                    j = j + next - 1;
                }
            }
        }
    }
}
