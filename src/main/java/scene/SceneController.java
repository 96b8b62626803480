package scene;

import com.jalbevik.acs.d2.D2Activity;

/**
 * Controller that D2Activity attaches on start, starts while the right-angle marks are shown, and
 * detaches on destroy. Its task is not visible in the code: it keeps the screen it is attached
 * to, and start does nothing more.
 */
public class SceneController {

    private static SceneController instance = new SceneController();

    private D2Activity activity = null;

    private SceneController() {
    }

    public static SceneController getInstance() {
        return instance;
    }

    public void attach(D2Activity activity) {
        this.activity = activity;
    }

    public void start() {
    }

    public void detach() {
        this.activity = null;
    }
}
