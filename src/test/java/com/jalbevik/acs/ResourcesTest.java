/*
 * Checks the app's resources against the way the code uses them. Fixed numeric ids must resolve to
 * the type and name listed for them, every drawable and layout must load, and the bundled sample
 * house and product assets must parse. Resources and assets come from the Robolectric application
 * context.
 */
package com.jalbevik.acs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsStoreCeiling;
import com.jalbevik.acs.common.vo.load.AcsStoreRoom;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources the code names (by R and by number) exist, the layouts inflate, the sample house parses. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * The application context is enough for resource and asset lookups; inflation needs an
     * Activity and builds one.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each number the code uses, with the type and name declared for it in public.xml. */
    private static final Object[][] NUMERIC = {
        {0x7f07005c, "drawable", "guide_finger"}, {0x7f07005f, "drawable", "property_panel_frame"},
        {0x7f070071, "drawable", "property_panel_icon_off"}, {0x7f070072, "drawable", "property_panel_icon_on"},
        {0x7f07008a, "drawable", "d3_menu_icon"}, {0x7f07008c, "drawable", "d3_menu_icon_on"},
        {0x7f0700b3, "drawable", "d3_service_icon"}, {0x7f0700b4, "drawable", "d3_service_icon_on"},
        {0x7f0700d8, "drawable", "guide_close"}, {0x7f0700d9, "drawable", "minimap_background"},
        {0x7f070145, "drawable", "plan_wall"}, {0x7f070146, "drawable", "plan_wall_alt"},
        {0x7f070148, "drawable", "plan_door"}, {0x7f070149, "drawable", "plan_sliding_door"},
        {0x7f07014b, "drawable", "plan_bay_window"}, {0x7f07014c, "drawable", "plan_bay_window_alt"},
        {0x7f07014e, "drawable", "plan_window"}, {0x7f07014f, "drawable", "plan_window_alt"},
        {0x7f070155, "drawable", "floor_plan_icon"}, {0x7f070156, "drawable", "floor_plan_icon_on"},
        {0x7f08007b, "id", "menu_ok_button"}, {0x7f08007c, "id", "menu_ok_label"},
        {0x7f08007e, "id", "menu_copy_button"}, {0x7f08007f, "id", "menu_copy_label"},
        {0x7f080081, "id", "menu_delete_button"}, {0x7f080082, "id", "menu_delete_label"},
        {0x7f080172, "id", "room_name_item_1"}, {0x7f080173, "id", "room_name_item_2"},
        {0x7f080174, "id", "room_name_item_3"}, {0x7f080175, "id", "room_name_item_4"},
        {0x7f080176, "id", "room_name_item_5"}, {0x7f080177, "id", "room_name_item_6"},
        {0x7f080179, "id", "room_name_item_7"}, {0x7f08017a, "id", "room_name_item_8"},
        {0x7f08017b, "id", "room_name_item_9"}, {0x7f08017d, "id", "room_name_item_10"},
        {0x7f080189, "id", "room_name_item_11"}, {0x7f0801d3, "id", "room_area_text"},
        {0x7f0801d4, "id", "room_name_keypad_button"}, {0x7f0801d5, "id", "room_name_input"},
        {0x7f0801da, "id", "wall_length_input"},
        {0x7f0b0029, "layout", "d2_opening_menu"}, {0x7f0b002b, "layout", "d2_edit_menu"},
        {0x7f0b002c, "layout", "d2_room_name_dialog"}, {0x7f0b002d, "layout", "d2_wall_length_dialog"},
        {0x7f0b0032, "layout", "d2_room_name_keypad"}, {0x7f0b003b, "layout", "d3_menu_panel"},
        {0x7f0b0050, "layout", "d2_confirm_message"},
    };

    @Test
    public void numericIdsResolveToTheirResources() {
        Resources res = context.getResources();
        // Pinning the table at 48 entries keeps a row from being dropped unnoticed.
        assertEquals(48, NUMERIC.length);
        for (Object[] entry : NUMERIC) {
            int id = (Integer) entry[0];
            // Each row is checked in both directions: the number gives the type and entry name,
            // and the name with its type gives back the same number, so a shifted id fails.
            assertEquals(entry[1], res.getResourceTypeName(id));
            assertEquals(entry[2], res.getResourceEntryName(id));
            assertEquals(id, res.getIdentifier((String) entry[2], (String) entry[1], context.getPackageName()));
        }
    }

    @Test
    public void everyDrawableLoads() throws Exception {
        // Every public field of R.drawable is read as an int id; a null drawable fails with the
        // field's name as the message.
        for (Field field : R.drawable.class.getFields()) {
            assertNotNull(field.getName(), context.getDrawable(field.getInt(null)));
        }
        // The transparentwindow style must resolve on the theme when windowIsFloating is asked of
        // it.
        assertNotNull(context.getTheme().obtainStyledAttributes(R.style.transparentwindow, new int[] {android.R.attr.windowIsFloating}));
    }

    @Test
    public void layoutsInflate() throws Exception {
        // AcsImageButton takes its Context as an Activity
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get());
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // Each layout is inflated without a parent; 41 is the layout count R declares, so
            // adding or removing a layout changes the expected count.
            assertNotNull(field.getName(), inflater.inflate(field.getInt(null), null));
            count++;
        }
        assertEquals(41, count);
        // By the table, this finds menu_copy_button in d2_opening_menu and room_name_item_11 in
        // d2_room_name_keypad, both looked up by number as the code does.
        assertNotNull(inflater.inflate(0x7f0b0029, null).findViewById(0x7f08007e));
        assertNotNull(inflater.inflate(0x7f0b0032, null).findViewById(0x7f080189));
    }

    @Test
    public void sampleHouseParses() throws Exception {
        AcsStoreRoom room = new AcsStoreRoom(asset("house/Module/d2_room.json"));
        // The sample house has one room, r_1.
        assertEquals(1, room.getRooms().size());
        assertEquals("r_1", room.getRooms().get(0).getName());
        assertEquals(5, room.getRooms().get(0).getNodeLst().size()); // a closed ring, as the plan writes it
        assertEquals(1, new AcsStoreCeiling(asset("house/Module/d2_ceiling.json")).getCeilings().size());
        String[] objects = {"d3_floor/r_1_f", "d3_wall/r_1_1_2_front", "d3_wall/r_1_1_4_back", "d3_furniture/r_1_c"};
        for (String object : objects) {
            AcsObjectProperty property = new AcsObjectProperty(new JSONObject(asset("house/Module/" + object + "/object.json")));
            // The expected name is the part after the first slash, so d3_wall/r_1_1_2_front must
            // parse to the name r_1_1_2_front.
            assertEquals(object.substring(object.indexOf('/') + 1), property.getName());
            assertNotNull(object, property.toJsonObject());
        }
        // For each sample product, the OBJ starts with an mtllib line, the MTL names a diffuse
        // map, the maps folder has files and Detail/Front.jpg opens.
        for (String product : new String[] {"default/1", "default/2", "default/3", "default/5", "custom/1001"}) {
            assertTrue(asset("product/" + product + "/object.obj").startsWith("mtllib "));
            assertTrue(asset("product/" + product + "/object.mtl").contains("map_Kd "));
            assertTrue(context.getAssets().list("product/" + product + "/maps").length > 0);
            context.getAssets().open("product/" + product + "/Detail/Front.jpg").close();
        }
    }

    private String asset(String path) throws Exception {
        try (InputStream in = context.getAssets().open(path); Scanner scanner = new Scanner(in, "US-ASCII")) {
            // The \A delimiter makes next() return the whole stream as one token; an empty asset
            // makes next() throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
