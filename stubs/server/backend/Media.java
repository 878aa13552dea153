package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the backend's file host (download.*): images, voice mp3s, the offline indoor-map zips and
 * 3dstairs.json, all made from the request path and the seed data.
 */
final class Media {

	private Media() {
	}

	/** img/NAME.png, audio/NAME.mp3, map/PARKID.zip */
	static Backend.Reply file(Backend backend, String path) {
		String name = path.substring(path.indexOf('/') + 1, Math.max(path.indexOf('/') + 1, path.lastIndexOf('.')));
		if (path.matches("img/[\\w-]+\\.png")) {
			int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
			return new Backend.Reply(200, "image/png", png(fill(new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB), rgb)));
		}
		if (path.matches("audio/[\\w-]+\\.mp3")) {
			return new Backend.Reply(200, "audio/mpeg", mp3(1 + Math.floorMod(name.hashCode(), 3)));
		}
		JSONObject maps = backend.seed.getJSONObject("offlineMaps").getJSONObject(name);
		if (path.matches("map/\\d+\\.zip") && maps != null) {
			return new Backend.Reply(200, "application/zip", zip(maps));
		}
		return new Backend.Reply(404, "text/plain; charset=utf-8", ("无此文件: " + path).getBytes(StandardCharsets.UTF_8));
	}

	/** Silent MPEG-1 layer III, 128 kbit/s, 44.1 kHz mono: 417-byte frames of 26 ms, about `seconds` long. */
	private static byte[] mp3(int seconds) {
		int frames = seconds * 38;
		byte[] mp3 = new byte[417 * frames];
		for (int i = 0; i < frames; i++) {
			mp3[i * 417] = (byte) 0xFF;
			mp3[i * 417 + 1] = (byte) 0xFB;
			mp3[i * 417 + 2] = (byte) 0x90;
			mp3[i * 417 + 3] = (byte) 0xC4;
		}
		return mp3;
	}

	/** The park's maps: per map a directory entry and its map.png, coordinate.json (space -> pixel centre) and route.json (Tiled). */
	private static byte[] zip(JSONObject maps) {
		int tile = maps.getIntValue("tile");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : maps.keySet()) {
				if (!(maps.get(name) instanceof JSONObject)) {
					continue;
				}
				JSONObject map = maps.getJSONObject(name);
				JSONArray grid = map.getJSONArray("grid");
				int width = grid.getString(0).length(), height = grid.size();
				BufferedImage image = fill(new BufferedImage(width * tile, height * tile, BufferedImage.TYPE_INT_RGB), 0xE8E8E8);
				JSONArray cells = new JSONArray();
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						boolean blocked = grid.getString(y).charAt(x) == '#';
						cells.add(blocked ? 1 : 0);
						for (int py = 0; py < tile && blocked; py++) {
							for (int px = 0; px < tile; px++) {
								image.setRGB(x * tile + px, y * tile + py, 0x606060);
							}
						}
					}
				}
				JSONObject coordinates = new JSONObject(true);
				for (String space : map.getJSONObject("spaces").keySet()) {
					JSONArray cell = map.getJSONObject("spaces").getJSONArray(space);
					coordinates.put(space, Backend.data("x", cell.getIntValue(0) * tile + tile / 2, "y", cell.getIntValue(1) * tile + tile / 2));
				}
				JSONObject route = Backend.data("width", width, "height", height, "tilewidth", tile, "tileheight", tile,
						"layers", new JSONArray().fluentAdd(Backend.data("width", width, "height", height, "data", cells)),
						"tilesets", new JSONArray().fluentAdd(Backend.data("firstgid", 1, "tilewidth", tile, "tileheight", tile)));
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
				entry(zip, name + "/map.png", png(image));
				entry(zip, name + "/coordinate.json", coordinates.toJSONString().getBytes(StandardCharsets.UTF_8));
				entry(zip, name + "/route.json", route.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	/** {"data":[{keys:"A0,A1", A0:{floors, liftId: space}, …}]} for every park with more than one map joined by lifts. */
	static JSONObject stairs(JSONObject seed) {
		JSONArray data = new JSONArray();
		JSONObject all = seed.getJSONObject("offlineMaps");
		for (String park : all.keySet()) {
			JSONObject entry = new JSONObject(true), maps = all.getJSONObject(park);
			StringBuilder keys = new StringBuilder();
			for (String name : maps.keySet()) {
				if (maps.get(name) instanceof JSONObject && !maps.getJSONObject(name).getJSONObject("lifts").isEmpty()) {
					keys.append(keys.length() == 0 ? "" : ",").append(name);
					JSONObject map = Backend.data("floors", maps.getJSONObject(name).getString("floors"));
					map.putAll(maps.getJSONObject(name).getJSONObject("lifts"));
					entry.put(name, map);
				}
			}
			if (entry.size() > 1) {
				entry.put("keys", keys.toString());
				data.add(entry);
			}
		}
		return Backend.data("data", data);
	}

	private static BufferedImage fill(BufferedImage image, int rgb) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		return image;
	}

	private static byte[] png(BufferedImage image) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}
}
