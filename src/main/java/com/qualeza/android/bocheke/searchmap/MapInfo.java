/*
 * Reads a tile-map JSON object into public fields (tile width, map width and height) and hands its
 * first layer to MapParser, which builds the grid in mapData. The tileset pass turns each
 * tileset's tile height into a size multiple of tileSize, keyed by firstgid, and MapParser uses
 * these sizes to expand large tiles. Call paserMapBaseInfo before reading mapData; it returns
 * null, leaving mapData untouched, when there is no first layer.
 */
package com.qualeza.android.bocheke.searchmap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapInfo {
    public int tileSize;
    public int mapWidth;
    public int mapHeight;
    public int[][] mapData;

    private Map<Integer, Integer> tilesets = new HashMap<Integer, Integer>();

    public MapInfo paserMapBaseInfo(JSONObject jObj) throws JSONException {
        this.tileSize = jObj.isNull("tilewidth") ? 0: jObj.getInt("tilewidth");
        this.mapWidth = jObj.isNull("width") ? 0: jObj.getInt("width");
        this.mapHeight = jObj.isNull("height") ? 0: jObj.getInt("height");

        JSONArray jArray = jObj.optJSONArray("layers");
        // The width, height and tile size fields have already been set when this early return
        // happens.
        if (jArray == null)
            return null;
        JSONObject layerObj = jArray.optJSONObject(0);
        if (layerObj == null)
            return null;

        // Cleared so that tilesets from an earlier parse on this object cannot affect this map.
        tilesets.clear();
        paserTilesets(jObj);
        this.mapData = MapParser.parser(layerObj, tilesets);

        return this;
    }

    private Map<Integer, Integer> paserTilesets(JSONObject jObj) throws JSONException {
        JSONArray jArray = jObj.optJSONArray("tilesets");
        if (jArray == null)
            return null;

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject object = jArray.optJSONObject(i);

            if (object == null)
                continue;

            int tileHeight = object.isNull("tileheight") ? 0 : object.getInt("tileheight");
            int firstgid = object.isNull("firstgid") ? 0 : object.getInt("firstgid");
            // Example: tileheight 64 with tilewidth 32 stores 2 for that firstgid. Integer
            // division means 48 over 32 gives 1, and a tileSize of 0 throws ArithmeticException.
            tilesets.put(firstgid, tileHeight / tileSize);
        }

        return tilesets;
    }

    public static class TileInfo {
        public int firstgid;
        public int size = 0;
    }
}
