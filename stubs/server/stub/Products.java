package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.wrap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stands in for the product service at m.furnishing.example (SaleProduct_*): the path of a product's
 * files in the bucket example-3d, its 3D property, and the default property of an opening type.
 * Seeded at start from the app's bundled products, src/main/assets/product/default/<opening type
 * code> (door, sliding door, window, bay window) and product/custom/<id>: their files go under
 * product/<id>/ in the layout ModelLoader reads (Module/object.obj, Module/object.mtl, Module/maps/*,
 * Detail/Front.jpg), and each property is worked out from those files: the size is the extent of
 * the model's vertices (x, z, y as length, width, height), a default product sits in a wall (isEmbed)
 * as its opening type, a custom one on the floor.
 */
final class Products {
	/** product id -> AcsObjectProperty JSON; the default products are also the default property of their opening type */
	private final Map<String, JSONObject> properties = new HashMap<>();
	private final Map<String, JSONObject> defaults = new HashMap<>();

	Products(StubServer server, ObjectStore store) throws Exception {
		for (String sub : new String[] {"default", "custom"}) {
			File[] folders = new File("src/main/assets/product/" + sub).listFiles(File::isDirectory);
			for (File folder : folders == null ? new File[0] : folders) {
				String id = folder.getName();
				if (!id.matches("\\d+") || properties.containsKey(id))
					continue;
				store.seed("example-3d", folder.toPath(),
						name -> "product/" + id + "/" + (name.startsWith("Detail/") ? name : "Module/" + name));
				properties.put(id, property(Long.parseLong(id), sub.equals("default"), folder.toPath().resolve("object.obj")));
				if (sub.equals("default"))
					defaults.put(id, properties.get(id));
			}
		}
		server.json("http://m.furnishing.example/p/html/product/SaleProduct_getProductPath.action",
				call -> properties.containsKey(call.value()) ? ok(wrap("product/" + call.value())) : fail(4102));
		server.json("http://m.furnishing.example/p/html/product/SaleProduct_loadD3Property.action",
				call -> answer(properties.get(call.value())));
		server.json("http://m.furnishing.example/p/html/product/SaleProduct_loadD3PropertyDefault.action",
				call -> answer(defaults.get(call.value())));
	}

	private static JSONObject answer(JSONObject property) throws Exception {
		return property == null ? fail(4102) : ok(property);
	}

	private static JSONObject property(long id, boolean opening, Path obj) throws Exception {
		float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for (String line : Files.exists(obj) ? Files.readAllLines(obj, StandardCharsets.ISO_8859_1) : List.<String>of()) {
			String[] v = line.trim().split("\\s+");
			if (v[0].equals("v") && v.length >= 4)
				for (int i = 0; i < 3; i++) {
					min[i] = Math.min(min[i], Float.parseFloat(v[i + 1]));
					max[i] = Math.max(max[i], Float.parseFloat(v[i + 1]));
				}
		}
		float[] size = new float[3];
		for (int i = 0; i < 3; i++)
			size[i] = max[i] >= min[i] ? max[i] - min[i] : 0;
		JSONObject origin = new JSONObject().put("x", 0).put("y", 0).put("z", 0);
		return new JSONObject().put("name", "").put("objectType", 4).put("lightType", -1).put("fixType", opening ? 1 : 0)
				.put("onWallType", opening ? id : 0).put("isEmbed", opening).put("productId", id).put("description", "").put("length", size[0])
				.put("width", size[2]).put("height", size[1]).put("angle", 0).put("position", origin)
				.put("texturePosition", new JSONObject(origin.toString())).put("textureAngle", 0);
	}
}
