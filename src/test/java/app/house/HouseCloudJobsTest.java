/*
 * Drives the 3D screen through the WebPage helper's client calls to check that houses load from
 * and save to the stub's design service and cloud object store, and that catalogue products load
 * into the WealthBox. Each test starts the D3 activity, draws a frame, builds a WebPage on it and
 * makes client calls through page.run or page.call. It then polls with StartApp.waitFor until the
 * expected files or state appear. Most waits also require factoryIdle, so assertions run only
 * after SelsaLioFactory's worker has drained its queue. State carries between steps through
 * singletons such as StoragePaths, CloudStorage, WealthBox and LoginManager.
 */
package app.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.jalbevik.acs.StartApp;
import com.jalbevik.acs.d3.D3Activity;

import app.account.LoginManager;
import app.acs.webview.WebPage;
import app.ceiling.MainFloorContainer;
import app.ceiling.ModelObject;
import app.ceiling.WallManager;
import app.crop.WealthBox;
import app.house.design.HouseDesignCache;
import app.selsalio.SelsaLioFactory;
import app.util.CloudStorage;
import app.util.StoragePaths;

import com.m2m.iss.ccp.components.util.common.CcpFileUO;

/**
 * House load and save through the web page's calls, with the stub's design service and object
 * store; and a catalogue product loaded into the treasure box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class HouseCloudJobsTest {

	@After
	public void leave() {
		// Runs after every test, whether it passed or failed.
		WebPage.leave();
	}

	@Test
	public void pageLoadsTheHouseFromTheCloudIntoLocalStorageAndTheScene() throws Exception {
		D3Activity d3 = StartApp.startToD3(false);
		StartApp.drawFrame(d3);
		// nothing of the house left on the device: what is there afterwards came from the cloud
		String house = StoragePaths.getInstance().getHouseDirectory();
		CcpFileUO.getInstance().deleteDirectory(house + "/Module");
		CcpFileUO.getInstance().deleteDirectory(house + "/Detail");
		// d2_room.json is the file the wait below keys on; the other parts are checked only after
		// it exists and the factory is idle.
		File room = new File(house, "Module/d2_room.json");

		WebPage page = new WebPage(d3);
		// The house id goes in as the string "1"; HouseDesignCache must afterwards hold it as the
		// number 1.
		page.run(() -> page.client.onLoad3DHouse("1"));

		// Both conditions are needed because the room file can exist before the worker has
		// finished the remaining parts and the scene.
		assertTrue(StartApp.waitFor(() -> room.exists() && factoryIdle(), 60_000));
		assertEquals(1, HouseDesignCache.getInstance().getHouseId());
		for (String part : new String[] {"Module/d2_ceiling.json", "Module/d2_ruler.json", "Module/d3_ruler.json",
				"Module/d3_floor/r_1_f/object.json", "Module/d3_wall/r_1_1_2_front/object.json", "Detail/HouseD3.jpg"})
			assertTrue(part, new File(house, part).exists());
		List<String> floors = new ArrayList<>();
		// The scene must end with exactly one floor node, r_1_f, the same name as the d3_floor
		// folder checked above, and with four walls.
		for (ModelObject floor : MainFloorContainer.getInstance().getNodes())
			floors.add(floor.getName());
		assertEquals(List.of("r_1_f"), floors);
		assertEquals(4, WallManager.getInstance().getWalls().size());
	}

	@Test
	public void pageSavesTheHouseIntoTheObjectStoreInPlaceOfTheOldDesign() throws Exception {
		D3Activity d3 = StartApp.startToD3(false);
		StartApp.drawFrame(d3);
		WebPage page = new WebPage(d3);
		// The nanoTime suffix gives a user name that no earlier run registered, and it doubles as
		// the house name the wait looks for in design.txt.
		String name = "save" + System.nanoTime();
		String user = page.signIn(name);
		page.run(() -> page.client.onLogin(page.session(), user));
		// The effect of onLogin is polled for up to 10 s rather than checked at once.
		assertTrue(StartApp.waitFor(() -> name.equals(LoginManager.getInstance().getUserName()), 10_000));
		// a part of an earlier version of the design that the house no longer has
		CloudStorage.getInstance().putString("design/1/Module/d3_wall/r_9_old/object.json", "{}");

		// getHouseInfo gives the current house as JSON; only its name is changed before it is
		// handed back to onSave3DHouse.
		JSONObject info = new JSONObject(page.call(page.client::getHouseInfo)).put("name", name);
		page.run(() -> page.client.onSave3DHouse(info.toString()));

		// the cloud save runs first, then the local one writes the design
		File design = new File(StoragePaths.getInstance().getHouseDirectory(), "design.txt");
		assertTrue(StartApp.waitFor(() -> design.exists() && WebPage.read(design).contains(name)
				&& factoryIdle(), 60_000));
		// Listing the design/1/ prefix gives every key of house 1, which is checked for the
		// expected parts and for the absence of the stale wall.
		List<String> keys = CloudStorage.getInstance().listObjects("design/1/");
		for (String part : new String[] {"client_info.json", "Detail/HouseD2.jpg", "Detail/HouseD3.jpg",
				"Module/d2_room.json", "Module/d2_ceiling.json", "Module/d2_ruler.json", "Module/d3_ruler.json",
				"Module/d3_floor/r_1_f/object.json", "Module/d3_wall/r_1_1_2_front/object.json"})
			assertTrue(part + " in " + keys, keys.contains("design/1/" + part));
		// The r_9_old key put before the save must be gone, so the save replaces the design's
		// objects rather than only adding new ones.
		assertFalse(keys.toString(), keys.contains("design/1/Module/d3_wall/r_9_old/object.json"));
		assertEquals(1, new JSONObject(CloudStorage.getInstance().getString("design/1/client_info.json")).getLong("houseId"));
	}

	@Test
	public void pageAddsACatalogueProductToTheTreasureBoxWithItsModel() throws Exception {
		D3Activity d3 = StartApp.startToD3(false);
		StartApp.drawFrame(d3);
		// Emptying the box and idling 100 ms makes the items list start empty before the product
		// is added.
		WealthBox.getInstance().clearItems();
		StartApp.idle(100);
		// the product is not on the device yet
		File product = new File(StoragePaths.getInstance().getProductDirectory(), "1001");
		CcpFileUO.getInstance().deleteDirectory(product.getPath());
		WebPage page = new WebPage(d3);

		// onLoad3DObject takes a product id and a picture URL and answers with an error code's
		// name. ERROR_SUCCESS means the item was accepted; its model loads later, which the wait
		// below covers.
		String answer = page.call(() -> page.client.onLoad3DObject("1001",
				"https://example-3d.oss-cn-hangzhou.aliyuncs.com/product/1001/Detail/Front.jpg?x-oss-process=image/resize,w_200"));

		assertEquals("ERROR_SUCCESS", answer);
		// items is a private field read by reflection, and later checks read the same list object.
		List<WealthBox.WealthItem> items = ReflectionHelpers.getField(WealthBox.getInstance(), "items");
		assertEquals(1, items.size());
		WealthBox.WealthItem item = items.get(0);
		assertEquals(1001, item.getProductId());
		assertNotNull("thumbnail from the picture's URL", item.getBmp());
		// the label "加载中" is replaced (and the item enabled) once the model has loaded; a failed load takes the item out
		assertTrue(StartApp.waitFor(() -> WealthBox.getInstance().findItem(item.getName()) == null
				|| (Boolean) ReflectionHelpers.getField(item, "enabled"), 60_000));
		assertNotNull("still in the box", WealthBox.getInstance().findItem(item.getName()));
		// The model files must now be under the product directory, and ObjModelCache must hold
		// materials for product 1001.
		assertTrue(new File(product, "object.obj").exists());
		assertTrue(new File(product, "maps/tex.jpg").exists());
		assertFalse(ObjModelCache.getInstance().getMaterials(1001).isEmpty());
	}

	@Test
	public void cloudSaveNeedsASignedInUserAndTheLocalSaveStillRuns() throws Exception {
		D3Activity d3 = StartApp.startToD3(false);
		StartApp.drawFrame(d3);
		WebPage page = new WebPage(d3);
		// Logout is confirmed by polling until both the logged-in flag and the user name are
		// cleared.
		page.run(page.client::onLogout);
		assertTrue(StartApp.waitFor(() -> !LoginManager.getInstance().isLoggedIn()
				&& LoginManager.getInstance().getUserName() == null, 10_000));
		// Seeding client_info.json with {} means an unchanged object afterwards shows that no
		// cloud save happened.
		CloudStorage.getInstance().putString("design/1/client_info.json", "{}");

		String name = "guest" + System.nanoTime();
		JSONObject info = new JSONObject(page.call(page.client::getHouseInfo)).put("name", name);
		page.run(() -> page.client.onSave3DHouse(info.toString()));

		File design = new File(StoragePaths.getInstance().getHouseDirectory(), "design.txt");
		// Only the local design.txt is awaited; the cloud object is then checked to still be the
		// seeded {}.
		assertTrue(StartApp.waitFor(() -> WebPage.read(design).contains(name) && factoryIdle(), 60_000));
		assertEquals("{}", CloudStorage.getInstance().getString("design/1/client_info.json").trim());
		// The page reads back the name just saved, so the local save also updated the house info
		// it reports.
		assertEquals(name, new JSONObject(page.call(page.client::getHouseInfo)).getString("name"));
	}

	@Test
	public void treasureBoxTakesFiveProductsAndDropsOneThatDoesNotLoad() throws Exception {
		D3Activity d3 = StartApp.startToD3(false);
		StartApp.drawFrame(d3);
		WealthBox box = WealthBox.getInstance();
		box.clearItems();
		StartApp.idle(100);
		WebPage page = new WebPage(d3);
		List<WealthBox.WealthItem> items = ReflectionHelpers.getField(box, "items");

		// a product the catalogue does not have: its place in the box goes again
		assertEquals("ERROR_SUCCESS", page.call(() -> page.client.onLoad3DObject("424242", null)));
		assertTrue(StartApp.waitFor(items::isEmpty, 30_000));

		// The same product 1001 is added five times and each add is accepted. The sixth add
		// answers ERROR_ACS_WEALTHBOX_IS_FULL, so the box holds five items, duplicates included.
		for (int i = 0; i < 5; i++)
			assertEquals("ERROR_SUCCESS", page.call(() -> page.client.onLoad3DObject("1001", null)));
		assertEquals("ERROR_ACS_WEALTHBOX_IS_FULL", page.call(() -> page.client.onLoad3DObject("1001", null)));
		assertEquals(5, items.size());
		// each label is replaced (the item enabled) once its model has loaded
		assertTrue(StartApp.waitFor(() -> {
			for (WealthBox.WealthItem item : items)
				if (!(Boolean) ReflectionHelpers.getField(item, "enabled"))
					return false;
			return true;
		}, 60_000));
		// The size is checked again after loading to show that none of the five was removed.
		assertEquals(5, items.size());
	}

	/** SelsaLioFactory's worker has no task left and waits for the next (loads and saves run there). */
	private static boolean factoryIdle() {
		// Both fields are private and are read by reflection.
		Thread worker = ReflectionHelpers.getField(SelsaLioFactory.getInstance(), "worker");
		BlockingQueue<?> tasks = ReflectionHelpers.getField(SelsaLioFactory.getInstance(), "taskQueue");
		// The worker counts as waiting only when a frame named take is called directly from a
		// SelsaLioFactory frame, and only then is an empty queue taken as idle. A worker that is
		// running a task or blocked elsewhere gives false. The loop bound i + 1 < stack.length
		// keeps stack[i + 1] in range.
		StackTraceElement[] stack = worker.getStackTrace();
		for (int i = 0; i + 1 < stack.length; i++)
			if (stack[i].getMethodName().equals("take") && stack[i + 1].getClassName().startsWith(SelsaLioFactory.class.getName()))
				return tasks.isEmpty();
		return false;
	}
}
