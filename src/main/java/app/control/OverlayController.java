package app.control;

import com.jalbevik.acs.d2.D2Activity;
import com.jalbevik.acs.d2.opengl.view.AcsD2OpenglView;

/**
 * Anchor of the 2D control panels (D2ControlPanel, EditMenu): attached to the 2D screen while a
 * panel is open, it keeps the anchor the panel sits at and redraws the plan on update.
 */
public class OverlayController {

	private static OverlayController instance = new OverlayController();

	private D2Activity activity = null;
	// 是否已绑定
	private boolean attached = false;
	// 锚点坐标
	private int anchorX = 0;
	private int anchorY = 0;

	private OverlayController() {
	}

	public static OverlayController getInstance() {
		return instance;
	}

	public void attach(D2Activity activity) {
		this.activity = activity;
		this.attached = true;
	}

	public void detach() {
		this.attached = false;
	}

	public void resume() {
		this.attached = this.activity != null;
	}

	public void release() {
		this.attached = false;
		this.activity = null;
	}

	public void placeAt(int x, int y) {
		moveTo(x, y);
	}

	public void moveTo(int x, int y) {
		this.anchorX = x;
		this.anchorY = y;
	}

	// 移动到图片中心锚点
	public void moveToAnchor(int x, int y) {
		moveTo(x, y);
		update();
	}

	/**
	 * Redraws the plan while attached.
	 */
	public void update() {
		if (!attached || activity == null) {
			return;
		}
		AcsD2OpenglView view = activity.getGlView();
		if (view != null) {
			view.requestRender();
		}
	}
}
