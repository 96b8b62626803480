/*
 * Renders the 3D view on the GL thread and holds static view state that drawing classes read: the
 * matrix state, pan and zoom, viewport size and clear colour. Each surface creation reloads the
 * engine and every 3D shader, and each frame redraws everything, so one GL context at a time owns
 * all programs and textures. Other threads can queue texture ids through deleteTextureLater; the
 * next frame deletes them on the GL thread before it draws anything. After the camera is applied,
 * the frame's projection and model-view pair is saved for getMatrices.
 */
package app.acs.webview;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.jalbevik.acs.jni.JniPainter;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.camera.CameraManager;
import app.ceiling.CeilingTemplate;
import app.ceiling.GroundRenderer;
import app.ceiling.MainFloorContainer;
import app.ceiling.RoofGroup;
import app.ceiling.WallManager;
import app.crop.GridSettings;
import app.crop.WallRenderer;
import app.error.ErrorReporter;
import app.floorplan.ColorRgba;
import app.furniture.FurnitureObjectFactory;
import app.util.AppSettings;
import app.util.MatrixState;

/**
 * 3D场景渲染器（3D视图的 GLSurfaceView.Renderer）。
 * 持有各绘制类读取的共享视图状态：矩阵、平移与缩放、视口尺寸、背景色；
 * 每帧依次绘制阴影、地面、镜像、地板、墙、天花板与屋顶、家具和三维标注框。
 */
public class SceneRenderer implements GLSurfaceView.Renderer {

	/** 矩阵状态 */
	public static MatrixState matrixState = new MatrixState();
	/** 场景X平移 */
	public static float panX = 0;
	/** 场景Y平移 */
	public static float panY = 0;
	/** 场景Z平移（缩放） */
	public static float zoom = 0;
	/** 视口宽度 */
	public static int viewportWidth = 0;
	/** 视口高度 */
	public static int viewportHeight = 0;
	/** 背景色（也是地面颜色） */
	public static ColorRgba clearColor = ColorRgba.LIGHTER_GRAY;

	/** 上一帧的投影与模型视图矩阵，第一帧前为空 */
	private static MatrixPair matrices = null;
	/** 待在GL线程删除的纹理 */
	private static final List<Integer> deletedTextures = new ArrayList<Integer>();
	/** 所在视图 */
	private static GLSurfaceView glView = null;

	/**
	 * 构造渲染器
	 *
	 * @param view 所在视图（其上下文为活动）
	 */
	public SceneRenderer(GLSurfaceView view) {
		// The view is stored in a static field, so refresh and onSurfaceCreated use the view of
		// the renderer built most recently.
		glView = view;
	}

	/**
	 * 投影矩阵与模型视图矩阵
	 */
	public static class MatrixPair {
		private final float[] projection;
		private final float[] modelView;

		public MatrixPair(float[] projection, float[] modelView) {
			this.projection = projection;
			this.modelView = modelView;
		}

		public float[] getProjection() {
			return projection;
		}

		public float[] getModelView() {
			return modelView;
		}
	}

	/**
	 * 得到上一帧的矩阵
	 *
	 * @return 矩阵对，尚未绘制时为空
	 */
	public static MatrixPair getMatrices() {
		return matrices;
	}

	/**
	 * 刷新场景（请求重绘）
	 */
	public static void refresh() {
		// Reads the static once, so the null check and requestRender use the same reference.
		GLSurfaceView view = glView;
		if (view != null) {
			view.requestRender();
		}
	}

	/**
	 * 重置相机与场景平移
	 */
	public static void resetCamera() {
		panX = 0;
		panY = 0;
		zoom = 0;
		CameraManager.getInstance().reset();
	}

	/**
	 * 登记一个纹理，在GL线程的下一帧删除
	 *
	 * @param textureId 纹理标识
	 */
	public static void deleteTextureLater(int textureId) {
		// Locked because callers on other threads add ids while the GL thread drains the list in
		// deleteTextures.
		synchronized (deletedTextures) {
			deletedTextures.add(textureId);
		}
	}

	/**
	 * 删除登记的纹理
	 */
	private void deleteTextures() {
		synchronized (deletedTextures) {
			if (deletedTextures.isEmpty()) {
				return;
			}
			// Copies the queue into an array for glDeleteTextures, e.g. queued ids 5 and 9 give
			// {5, 9} with count 2; the list is cleared under the same lock, so each queued id is
			// deleted once.
			int[] ids = new int[deletedTextures.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = deletedTextures.get(i);
			}
			deletedTextures.clear();
			GLES20.glDeleteTextures(ids.length, ids, 0);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Every shader is rebuilt here because a newly created surface brings a fresh GL context
		// that holds none of the previous programs.
		try {
			// 初始化引擎
			JniPainter.init((Activity) glView.getContext());
			// 创建3D着色器
			JniD3ShaderFactory.createCeilingShader();
			JniD3ShaderFactory.createDotLineShader();
			JniD3ShaderFactory.createFloorShader();
			JniD3ShaderFactory.createGroundShader();
			JniD3ShaderFactory.createLightShader();
			JniD3ShaderFactory.createMirrorShader();
			JniD3ShaderFactory.createNodeShader();
			JniD3ShaderFactory.createRoofShader();
			JniD3ShaderFactory.createShadowShader();
			JniD3ShaderFactory.createTexShader();
			JniD3ShaderFactory.createTextureShader();
			// 新的GL上下文中重新绑定阴影
			MainFloorContainer.getInstance().rebindShadows();
			// Depth testing is enabled once per context; each frame clears the depth buffer along
			// with the colour buffer.
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		} catch (Exception e) {
			// Failures are reported and not rethrown, so the surface keeps running even if setup
			// stopped partway.
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Stored for other classes; the viewport always covers the whole surface.
		viewportWidth = width;
		viewportHeight = height;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			// Queued textures are freed before drawing, so a texture released since the last frame
			// is gone before this frame binds anything.
			deleteTextures();
			GLES20.glClearColor(clearColor.getRed(), clearColor.getGreen(), clearColor.getBlue(), clearColor.getAlpha());
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			// 模型矩阵：场景平移
			matrixState.resetModelMatrix();
			// The model matrix is reset first, so the pan and zoom set the position each frame and
			// do not add up across frames.
			matrixState.translate(panX, panY, zoom);

			AppSettings settings = AppSettings.getInstance();
			// 地板阴影（改写相机与投影，所以在应用视角之前）
			if (!settings.isShadowHide()) {
				MainFloorContainer.getInstance().updateShadows(panX, panY, zoom);
			}

			// 应用视角
			CameraManager.getInstance().applyView();
			// The projection is cloned, so later frames that change the projection leave this
			// saved pair as it was.
			matrices = new MatrixPair(matrixState.getProjectionMatrix().clone(), matrixState.getModelViewMatrix());
			// One combined matrix is taken after the camera is applied and passed to every draw
			// call below.
			float[] finalMatrix = matrixState.getFinalMatrix();

			// 地面
			GroundRenderer.getInstance().draw(finalMatrix);

			// 地板之下的镜像：墙、天花板与屋顶、家具
			if (!settings.isMirrorHide()) {
				WallManager.getInstance().mirror(finalMatrix);
				FurnitureObjectFactory.getInstance().mirrorObjects(finalMatrix);
			}
			CeilingTemplate.getInstance().updateAll(finalMatrix);
			RoofGroup.getInstance().updateAll(finalMatrix);

			// 地板：有阴影的与只有灯光的
			MainFloorContainer.getInstance().updateAll(finalMatrix);
			MainFloorContainer.getInstance().renderAll(finalMatrix);

			// 墙
			WallManager.getInstance().draw(finalMatrix);

			// 天花板与屋顶
			CeilingTemplate.getInstance().renderAll(finalMatrix);
			RoofGroup.getInstance().renderAll(finalMatrix);

			// 家具
			FurnitureObjectFactory.getInstance().drawAll(finalMatrix);

			// 三维标注框
			WallRenderer.getInstance().draw(finalMatrix);

			// 3D截图的像素读取
			GridSettings.getInstance().readPixels();
		} catch (Exception e) {
			// An exception stops the rest of this frame's draws; the next frame starts again from
			// the top.
			ErrorReporter.getInstance().report(e);
		}
	}
}
