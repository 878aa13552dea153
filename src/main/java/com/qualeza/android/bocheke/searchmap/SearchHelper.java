/*
 * Runs one grid path search: it parses the map JSON through a new MapInfo, builds an AStar from
 * the grid and tile size, and returns the path as Points. The one shared instance comes from
 * instace, and each call rebuilds MapInfo and the result list, so no path carries over.
 */
package com.qualeza.android.bocheke.searchmap;

import android.graphics.Point;
import android.util.Log;

import com.qualeza.android.bocheke.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图路径搜索辅助类
 */
public class SearchHelper {

    private MapInfo mMapInfo;
    private static SearchHelper mHelper;

    public static SearchHelper instace() {
        if (mHelper == null) {
            mHelper = new SearchHelper();
        }
        return mHelper;
    }

    private List<Point> points = new ArrayList<Point>();

    public List<Point> search(JSONObject json, Point objective, Point start)
            throws JSONException {
        // 每次搜索前清空上一次的结果，避免返回旧路径
        points = new ArrayList<Point>();
        mMapInfo = new MapInfo();
        long time = System.currentTimeMillis();
        int[][] mapData = mMapInfo.paserMapBaseInfo(json).mapData;
        Log.e("dev_tag", "dev_tag    解析数组用时:" + (System.currentTimeMillis() - time));
        AStar aStar = new AStar(mapData, mMapInfo.tileSize);
        int flag = aStar.search(objective.x, objective.y, start.x, start.y);
        // A flag of -1 or 0 leaves points empty, so callers see either failure as an empty list.
        if (flag == -1) {
            Logger.e("dev_tag", "传输数据有误！");

        } else if (flag == 0) {
            Logger.e("dev_tag", "没找到！");
        } else {
            points = aStar.getPath();
        }
        return points;
    }
}
