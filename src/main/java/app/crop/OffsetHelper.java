/*
 * Shifts a vector by the current SceneRenderer pan and zoom values, adding panX to x, panY to y
 * and zoom to z, working on a clone of the input. toOffsetBuffer applies the same shift and packs
 * the result into a FloatBuffer; null input gives null in both.
 */
package app.crop;

import app.acs.webview.SceneRenderer;
import app.util.GeometryHelper;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.nio.FloatBuffer;

public class OffsetHelper {

    private static OffsetHelper INSTANCE = new OffsetHelper();

    private OffsetHelper() {
    }

    public static OffsetHelper getInstance() {
        return INSTANCE;
    }

    public AcsVector3f offsetVector(AcsVector3f v) {
        if(v == null) return null;
        AcsVector3f newV = v.clone();
        newV.x += SceneRenderer.panX;
        newV.y += SceneRenderer.panY;
        newV.z += SceneRenderer.zoom;
        return newV;
    }

    public FloatBuffer toOffsetBuffer(AcsVector3f v) {
        if(v == null) return null;
        AcsVector3f newV = v.clone();
        newV.x += SceneRenderer.panX;
        newV.y += SceneRenderer.panY;
        newV.z += SceneRenderer.zoom;
        GeometryHelper helper = GeometryHelper.getInstance();
        return helper.toFloatBuffer(newV.getArray());
    }
}
