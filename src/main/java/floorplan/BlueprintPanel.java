package floorplan;

import com.jalbevik.acs.d2.D2Activity;

/**
 * Panel of the 2D screen that D2Activity shows beside its bottom buttons and releases on destroy.
 * Its content is not visible in the code: it holds the screen between show and release, and
 * shows nothing.
 */
public class BlueprintPanel {

    private static BlueprintPanel instance = new BlueprintPanel();

    private D2Activity activity = null;

    private BlueprintPanel() {
    }

    public static BlueprintPanel getInstance() {
        return instance;
    }

    public void show(D2Activity activity, int x, int y, int w, int h) {
        this.activity = activity;
    }

    public void release() {
        this.activity = null;
    }
}
