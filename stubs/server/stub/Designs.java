package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.wrap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the house design service at m.homedesign.example (SaleDesign_*, SellerDesign_*):
 * house ids and their paths in the bucket example-3d, the default id, and deleting the files of a
 * design (for a logged-in user, before the app saves it anew). Seeded with one design, the default,
 * whose files are the app's own default house, read from src/main/assets/house at start. Recognition
 * is a plain stand-in, not image recognition: it answers the walls of the picture's own outline,
 * its four edges, one pixel to a centimetre, computed from the picture it is given.
 */
final class Designs {
	private static final long DEFAULT_ID = 1;
	private final ObjectStore store;
	/** house id -> path of its files in example-3d */
	private final Map<String, String> paths = new HashMap<>();

	Designs(StubServer server, ObjectStore store) throws Exception {
		this.store = store;
		paths.put(String.valueOf(DEFAULT_ID), "design/" + DEFAULT_ID);
		store.seed("example-3d", Paths.get("src/main/assets/house"), name -> "design/" + DEFAULT_ID + "/" + name);
		server.json("http://m.homedesign.example/p/html/design/SellerDesign_loadDefaultId.action", call -> ok(wrap(DEFAULT_ID)));
		server.json("http://m.homedesign.example/p/html/design/SaleDesign_getHousePath.action", this::housePath);
		server.json("http://m.homedesign.example/p/html/design/SellerDesign_deleteOSS.action", this::deleteOss);
		server.json("http://m.homedesign.example/p/html/design/SaleDesign_recogniseHouse.action", this::recognise);
	}

	/** AcsReq(houseId) -> {"value": path} */
	private JSONObject housePath(StubServer.Call call) throws Exception {
		String path = paths.get(call.value());
		return path == null ? fail(4102) : ok(wrap(path));
	}

	/** AcsReq(houseId): the design's files go, the id stays */
	private JSONObject deleteOss(StubServer.Call call) throws Exception {
		if (call.user() == null)
			return fail(4103);
		String path = paths.get(call.value());
		if (path == null)
			return fail(4102);
		store.delete("example-3d", path + "/");
		return ok(null);
	}

	/** {"value": base64 picture} -> the walls RoomParser reads, in centimetres */
	private JSONObject recognise(StubServer.Call call) throws Exception {
		BufferedImage picture = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(call.value())));
		if (picture == null)
			return fail(1);
		int[][] corners = {{0, 0}, {picture.getWidth(), 0}, {picture.getWidth(), picture.getHeight()}, {0, picture.getHeight()}};
		JSONArray walls = new JSONArray();
		for (int i = 0; i < corners.length; i++) {
			int[] from = corners[i], end = corners[(i + 1) % corners.length];
			walls.put(new JSONObject().put("from", new JSONObject().put("x", from[0]).put("y", from[1]))
					.put("end", new JSONObject().put("x", end[0]).put("y", end[1])));
		}
		JSONObject house = new JSONObject().put("walls", walls);
		for (String openings : new String[] {"casement_windows", "scoop_windows", "single_doors", "sliding_doors", "entry_doors"})
			house.put(openings, new JSONArray());
		return ok(house);
	}
}
