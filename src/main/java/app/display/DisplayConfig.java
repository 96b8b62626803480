package app.display;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.error.ErrorReporter;
import app.geometry.AlignmentGuides;
import app.geometry.FlatCeilingStore;
import app.geometry.FlatRoomLayout;
import app.geometry.GuideBuilder;
import app.geometry.ImageQuadManager;
import app.geometry.OpeningManager;
import app.geometry.WallShader;
import app.util.MatrixState;

/**
 * 2D 平面图的 GL 渲染器（AcsD2OpenglView 设置）。静态字段是视图状态：缩放、平移、视图尺寸和矩阵。
 * 屏幕位置 = 投影 × 平移(offsetX, offsetY) × 缩放(scale) × 平面图坐标；视图竖向为 -1..1，横向按宽高比。
 * onSurfaceCreated 创建三个 2D 着色器；onDrawFrame 依次画底图、房间和墙、吊顶、门窗、尺寸框、对齐线
 * （光标随房间一起画），最后读取截图像素。
 */
public class DisplayConfig implements GLSurfaceView.Renderer {

	/** 缩放：平面图单位到视图单位 */
	public static float scale = 1.0f;
	/** 平移（视图单位） */
	public static float offsetX = 0.0f;
	public static float offsetY = 0.0f;
	/** 屏幕密度 */
	public static float density = Resources.getSystem().getDisplayMetrics().density;
	/** 在平面图上点选得到的点的 z（RulerController 恢复的标尺点也在这个深度） */
	public static float depth = -3.0f;
	/** 尺寸框的 z */
	public static float guideDepth = -3.0f;
	/** 视图尺寸（像素） */
	public static int width = 0;
	public static int height = 0;
	/** 反投影用的模型视图矩阵和投影矩阵 */
	public static float[] modelView = new float[16];
	public static float[] projection = new float[16];
	/** 生成最终矩阵的矩阵状态 */
	public static final MatrixState matrixState = new MatrixState();
	/** 最终矩阵（投影 × 视图 × 模型），两种取法 */
	public static final FinalMatrix matrix = new FinalMatrix();
	public static final FinalMatrix finalMatrix = matrix;

	/** 为 false 时，下一帧不画对齐线 */
	private static boolean overlayVisible = true;

	static {
		updateMatrices();
	}

	/**
	 * The final matrix of the current frame.
	 */
	public static class FinalMatrix {
		private float[] values = new float[16];

		public float[] get() {
			return values;
		}

		public float[] getValues() {
			return values;
		}
	}

	/**
	 * Hides the alignment-guide overlay in the next frame drawn; the frame after it shows the
	 * overlay again.
	 */
	public static void setOverlayVisible(boolean visible) {
		overlayVisible = visible;
	}

	/**
	 * Rebuilds the matrices from scale, offsets and view size.
	 */
	private static synchronized void updateMatrices() {
		float ratio = (width > 0 && height > 0) ? (float) width / (float) height : 1.0f;
		Matrix.orthoM(matrixState.getProjectionMatrix(), 0, -ratio, ratio, -1.0f, 1.0f, -10.0f, 10.0f);
		matrixState.setCamera(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);
		matrixState.resetModelMatrix();
		matrixState.translate(offsetX, offsetY, 0.0f);
		matrixState.scale(scale, scale, 1.0f);
		modelView = matrixState.getModelViewMatrix();
		projection = matrixState.getProjectionMatrix().clone();
		matrix.values = matrixState.getFinalMatrix();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			JniD2ShaderFactory.createDotLineShader();
			JniD2ShaderFactory.createNodeShader();
			JniD2ShaderFactory.createTextureShader();
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		GLES20.glViewport(0, 0, w, h);
		width = w;
		height = h;
		updateMatrices();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			updateMatrices();

			// 底图
			ImageQuadManager.getInstance().draw();
			// 房间和墙（含光标）
			FlatRoomLayout.getInstance().drawAll();
			// 吊顶
			FlatCeilingStore.getInstance().drawAll();
			// 门窗
			OpeningManager.getInstance().drawAll();
			// 尺寸框
			GuideBuilder.getInstance().draw();
			// 对齐线
			if (overlayVisible) {
				AlignmentGuides.getInstance().render();
			}
			overlayVisible = true;

			// 2D 转 3D 时的截图
			WallShader.getInstance().readPixels();
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
		}
	}
}
