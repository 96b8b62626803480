/*
 * The attached 2D screen is held in a singleton, and loadImage reads it only after recognition
 * returns, so the walls go to whatever screen is attached then and are dropped if none is.
 */
package floorplan;

import app.error.ErrorReporter;
import app.floorplan.NamedImage;
import app.floorplan.Point3D;
import app.floorplan.RoomParser;
import app.geometry.FlatRoomLayout;
import app.geometry.ImageQuadManager;
import app.geometry.LineSegment;
import app.geometry.UndoHistory;
import app.house.design.HouseDesignCache;

import com.jalbevik.acs.d2.D2Activity;

/**
 * 智能绘图：导入的户型图片交给服务器识别（HouseDesignCache.recogniseHouse），识别出的墙线
 * （RoomParser，图片像素坐标）经临摹图片的位置换算到平面上，加入户型。
 */
public class FloorplanManager {

    private static FloorplanManager instance = new FloorplanManager();

    private D2Activity activity = null;

    private FloorplanManager() {
    }

    public static FloorplanManager getInstance() {
        return instance;
    }

    public void attach(D2Activity activity) {
        this.activity = activity;
    }

    /**
     * The picture must already be set on ImageQuadManager (its quad maps the pixels). Recognition
     * runs on a worker thread; the walls are added on the UI thread.
     */
    public void loadImage(final NamedImage image) {
        if (image == null) {
            return;
        }
        // Each call starts its own thread and calls are not serialized, so two images may add
        // their walls in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final RoomParser parser = HouseDesignCache.getInstance().recogniseHouse(image);
                    // Copied once so the null check and the UI-thread work use the same screen.
                    final D2Activity host = activity;
                    // A null result adds nothing and reports nothing.
                    if (parser == null || host == null) {
                        return;
                    }
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addWalls(host, parser);
                        }
                    });
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        }).start();
    }

    private void addWalls(D2Activity host, RoomParser parser) {
        try {
            for (LineSegment wall : parser.getWalls()) {
                Point3D start = ImageQuadManager.getInstance().mapToImage(wall.getStart());
                Point3D end = ImageQuadManager.getInstance().mapToImage(wall.getEnd());
                FlatRoomLayout.getInstance().addLine(start, end);
            }
            // Redraw and undo recording follow the whole loop, so one recognised plan is recorded
            // once rather than once per wall.
            FlatRoomLayout.getInstance().redraw();
            UndoHistory.getInstance().recordState();
            // The render request is skipped when the screen has no GL view.
            if (host.getGlView() != null) {
                host.getGlView().requestRender();
            }
        } catch (Exception e) {
            // A failure partway leaves the walls already added in the layout, without the redraw
            // and recording.
            ErrorReporter.getInstance().report(e);
        }
    }
}
