/*
 * Keeps one process-wide camera state that switches between an orbit camera and a free camera
 * through freeMode, and sends rotate, zoom, pan, offset and applyView calls to whichever is
 * active. In free mode, the eye height in the value's own scale is turned by RulerManager and
 * SceneRenderer's pan values into scene coordinates. It also owns a light position that turns with
 * the orbit camera and is kept as a FloatBuffer. start creates the view-angle button, reset drops
 * both cameras and posts a message to the main looper, and the handler then calls stop to leave
 * free mode and hide the button.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalbevik.acs.common.vo.load.AcsVector2f;
import com.jalbevik.acs.d3.D3Activity;

import app.acs.webview.SceneRenderer;
import app.crop.RulerManager;
import app.overlay.ViewAngleButton;
import app.util.GeometryHelper;

import app.error.ErrorReporter;

import java.nio.FloatBuffer;

public class CameraManager {

	/**
	 * Created eagerly when the class loads; the constructor is private, so getInstance is the only
	 * way to reach it.
	 */
	private static CameraManager instance = new CameraManager();

	/**
	 * Left margin given to start; setLevel subtracts it so the button is placed relative to the
	 * margin.
	 */
	protected int offsetX = 0;

	protected int offsetY = 0;

	private ViewAngleButton viewAngleButton = null;

	/**
	 * 当前模式是否为自由模式
	 */
	private boolean freeMode = false;

	private OrbitCamera orbitCamera = new OrbitCamera();

	private FreeCamera freeCamera = new FreeCamera();

	private float height = 0;

	public FreeCamera getFreeCamera() {
		return freeCamera;
	}

	
	/**
	 * 光源位置
	 */
	private float[] lightPosition = { -100f, 100f, 200f };
	
	private FloatBuffer lightPositionBuffer = null;	
	
	/**
	 * height starts at 1.3 and is only used and changed in free mode; the light buffer is built
	 * once here and rebuilt whenever lightPosition changes.
	 */
	private CameraManager() {
		super();
		height = 1.3f;
		lightPositionBuffer = GeometryHelper.getInstance().toFloatBuffer(lightPosition);
	}

	public FloatBuffer getLightPositionBuffer() {
		return lightPositionBuffer;
	}

	public static CameraManager getInstance() {
		return instance;
	}

	public float getHeight() {
		// The orbit camera has no eye height, so 0 is reported outside free mode.
		if (freeMode == false) {
			return 0;
		}
		return height;
	}

	public AcsVector2f getForwardOffset(float distance) {
		if (freeMode) {
			return freeCamera.getForwardOffset(distance);
		}
		return orbitCamera.getForwardOffset(distance);
	}
	
	public AcsVector2f getSideOffset(float distance) {
		if (freeMode) {
			return freeCamera.getSideOffset(distance);
		}
		return orbitCamera.getSideOffset(distance);
	}	
	
	/**
	 * 重置视角
	 */
	public void reset() {
		freeMode = false;
		orbitCamera = new OrbitCamera();
		freeCamera = new FreeCamera();
		lightPosition = new float[] { -100f, 100f, 200f };
		lightPositionBuffer = GeometryHelper.getInstance().toFloatBuffer(lightPosition);

		// stop runs through the handler, so it runs on the main looper thread even when reset is
		// called from another thread; msg.what 1 is the only value the handler acts on.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	public boolean isFreeMode() {
		return freeMode;
	}

	public void setLevel(int level) {
		if (viewAngleButton == null) {
			return;
		}
		// Does nothing until start has created the button; for level 150 and a margin of 20 the
		// button moves to x 130.
		viewAngleButton.moveToX(level - offsetX);
	}

	public void rotate(float offsetX, float offsetY) {
		try {
			if (freeMode) {
				freeCamera.rotate(offsetX, offsetY);
			} else {
				orbitCamera.rotate(offsetX, offsetY);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 旋转光源
	 */
	public void rotateLight(double radians) {
		// Turns the light about the vertical axis on the x-z plane and leaves y as it is; the
		// temporaries keep the new x from being used in the z formula. With radians of π/2,
		// (-100,100,200) becomes (-200,100,-100).
		float cosx = (float) (lightPosition[0] * Math.cos(radians) - lightPosition[2]* Math.sin(radians));
		float cosz = (float) (lightPosition[0] * Math.sin(radians) + lightPosition[2]* Math.cos(radians));
		lightPosition[0] = cosx;
		lightPosition[2] = cosz;
		// A new buffer is built because the old one holds the earlier values.
		lightPositionBuffer = GeometryHelper.getInstance().toFloatBuffer(
				lightPosition);
	}

	public void zoom(float distance, float toDistance) {
		try {
			if (freeMode) {
				freeCamera.zoom(distance, toDistance);
			} else {
				orbitCamera.zoom(distance, toDistance);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public void follow(float startX, float startZ) {
		if (freeMode == false) {
			return;
		}
		// height is multiplied by 100 before toUnits, so the default 1.3 passes 130.
		float eyeHeight=RulerManager.getInstance().toUnits(height*100);
		// The free camera's eye is placed relative to the scene's pan offsets, with panX on x and
		// zoom on z. FreeCamera.canMove subtracts the same offsets again.
		float x=SceneRenderer.panX+startX;
		float y=SceneRenderer.panY+eyeHeight;
		float z=SceneRenderer.zoom+startZ;
		freeCamera.reset(x, y, z);
	}

	public void setFreeMode(boolean value) {
		freeMode = value;
	}

	public void applyView() {
		if (freeMode) {
			freeCamera.applyView();
		} else {
			orbitCamera.applyView();
		}		
	}

	/**
	 * The button is given the width minus the left margin and the height plus the bottom margin;
	 * the margins are kept for setLevel.
	 */
	public void start(D3Activity activity, int width, int marginLeft,int height, int marginBottom) {
		this.offsetX = marginLeft;
		this.offsetY = marginBottom;
		viewAngleButton = new ViewAngleButton(activity, width - this.offsetX, height
				+ this.offsetY);
		viewAngleButton.show();
	}

	/**
	 * Tied to the main looper, so messages are handled on the UI thread; exceptions are reported
	 * and do not reach the looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				int enu = msg.what;
				if (enu == 1) {
					stop();
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	};

	/**
	 * freeMode is cleared even when no button exists.
	 */
	public void stop() {
		freeMode = false;
		if (viewAngleButton == null) {
			return;
		}
		viewAngleButton.hide();
	}

	/**
	 * The button is dropped after removal, so later setLevel, stop and release calls do nothing
	 * until start runs again.
	 */
	public void release() {
		if (viewAngleButton == null) {
			return;
		}
		viewAngleButton.removeImmediately();
		viewAngleButton = null;
	}

	/**
	 * Ignored outside free mode, so a height set in orbit mode is lost.
	 */
	public void setHeight(float height) {
		if (freeMode == false) {
			return;
		}
		// The field keeps the value before conversion; the parameter is then reused for the
		// converted value plus panY, which matches the y that follow computes.
		this.height = height;
		height = RulerManager.getInstance().toUnits(height*100);
		freeCamera.setHeight(height + SceneRenderer.panY);
	}

	public void pan(float deltaX, float deltaY) {
		try {
			if (freeMode) {
				freeCamera.move(deltaX, deltaY);
			} else {
				orbitCamera.pan(deltaX, deltaY);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

}
