/*
 * Each test parses a house record from JSON text and writes it back with toJsonObject. It then
 * parses that output again and checks the fields, so the reader and the writer are tested
 * together. The records covered are the room file with its walls, an object's properties, and a 2D
 * plan ruler.
 */
package com.jalbevik.acs.common.vo.load;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.floorplan.OpeningType;
import app.floorplan.PlacementType;
import app.floorplan.SurfaceType;

/** The house files read back what the app writes. */
@RunWith(RobolectricTestRunner.class)
public class HouseJsonTest {

    @Test
    public void roomFileKeepsRoomsAndWallInfos() throws Exception {
        // The wall's height of 280 differs from the file's wallHeight of 260, so the asserts can
        // tell the two apart; the room has three nodes.
        String text = "{\"version\":1,\"wallOutWidth\":24,\"wallInWidth\":15,\"wallHeight\":260,"
                + "\"rooms\":[{\"name\":\"r_1\",\"alias\":\"room\",\"isRoofShowed\":true,\"nodeLst\":["
                + "{\"name\":\"1\",\"x\":0,\"y\":0,\"z\":0},{\"name\":\"2\",\"x\":4,\"y\":0,\"z\":0},"
                + "{\"name\":\"3\",\"x\":4,\"y\":3,\"z\":0}],\"children\":[]}],\"wallAlones\":[],"
                + "\"wallInfos\":[{\"name\":\"w_1_2\",\"nodeFrom\":{\"name\":\"1\",\"x\":0,\"y\":0,\"z\":0},"
                + "\"nodeEnd\":{\"name\":\"2\",\"x\":4,\"y\":0,\"z\":0},\"length\":400,\"width\":24,\"height\":280}]}";

        // Parsed twice: once from the text, then from its own written JSON, so a field the writer
        // drops fails the asserts.
        AcsStoreRoom again = new AcsStoreRoom(new AcsStoreRoom(text).toJsonObject());

        assertEquals(260, again.getWallHeight());
        assertEquals(1, again.getRooms().size());
        assertEquals(3, again.getRooms().get(0).getNodeLst().size());
        AcsStoreWall wall = again.getWallInfos().get(0);
        assertEquals(280, wall.getHeight());
        // The vector is compared by its coordinates; its name is checked on the next line.
        assertEquals(new AcsVector3f(4, 0, 0), wall.getNodeEnd());
        assertEquals("2", wall.getNodeEnd().getName());
    }

    @Test
    public void objectPropertyReadsBackItsFields() {
        // The codes 4, 1 and 3 are read into typed values; onWallType comes back through
        // getFurnitureType.
        AcsObjectProperty property = new AcsObjectProperty("{\"name\":\"r_1_f\",\"objectType\":4,"
                + "\"fixType\":1,\"onWallType\":3,\"productId\":1001,\"length\":120.5,\"width\":60,"
                + "\"height\":90,\"angle\":45,\"textureAngle\":0,\"rotateOrientation\":2,"
                + "\"position\":{\"x\":1,\"y\":2,\"z\":3},\"floorName\":\"r_1_f\"}");

        AcsObjectProperty again = new AcsObjectProperty(property.toJsonObject());

        assertEquals("r_1_f", again.getName());
        // The expected values go through the same fromCode lookups, so the test does not depend on
        // which constant each code maps to.
        assertEquals(SurfaceType.fromCode(4), again.getObjectType());
        assertEquals(PlacementType.fromCode(1), again.getFixType());
        assertEquals(OpeningType.fromCode(3), again.getFurnitureType());
        assertEquals(1001L, again.getProductId());
        // A delta of 0 works because 120.5 is exact in binary floating point.
        assertEquals(120.5f, again.getLength(), 0f);
        assertEquals(45f, again.getAngle(), 0f);
        assertEquals(2, again.getRotateOrientation());
        assertEquals(new AcsVector3f(1, 2, 3), again.getPosition());
    }

    @Test
    public void objectPropertyWithoutSizeIsWrittenWithSizeZero() throws Exception {
        // Only a name is given: the writer still emits length and angle, as 0.
        JSONObject json = new AcsObjectProperty("{\"name\":\"r_1_f\"}").toJsonObject();

        assertEquals(0, json.getDouble("length"), 0);
        assertEquals(0, json.getDouble("angle"), 0);
    }

    @Test
    public void planRulerKeepsItsScreenNodes() throws Exception {
        AcsStoreRulerD2 ruler = new AcsStoreRulerD2(new JSONObject(
                "{\"value\":400,\"nodeScreenFrom\":{\"x\":0.5,\"y\":1},\"nodeScreenEnd\":{\"x\":4,\"y\":1}}"));

        AcsStoreRulerD2 again = new AcsStoreRulerD2(ruler.toJsonObject());

        assertEquals(400, again.getValue());
        // An x of 0.5 shows the screen nodes keep fractions through the write and read.
        assertEquals(0.5f, again.getNodeScreenFrom().getX(), 0f);
        assertEquals(1f, again.getNodeScreenFrom().getY(), 0f);
        assertEquals(4f, again.getNodeScreenEnd().getX(), 0f);
    }
}
