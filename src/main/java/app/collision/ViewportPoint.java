/*
 * Converts a screen point with a top-left origin into world space with GLU.gluUnProject, flipping
 * y to OpenGL's bottom-up convention first. getRay unprojects at window depth 0 and 1 using
 * SceneRenderer's current matrices, giving a segment from the near plane to the far plane. The two
 * single-point unprojections use stored or supplied matrices and take z from DisplayConfig.depth.
 * Every path returns null on a zero w or a NaN coordinate.
 */
package app.collision;

import android.opengl.GLU;

import app.display.DisplayConfig;
import app.acs.webview.SceneRenderer;
import app.floorplan.Point3D;
import app.geometry.LineSegment;

/**
 * 视口点，即屏幕点，左上角为原点
 *
 */
public class ViewportPoint
{
	private float x; // 从左到右
	private float y; // 从上到下

	public ViewportPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Point3D unprojectNear(int viewportWidth, int viewportHeight)
	{
		float []wcoord = new float[4];
		float screenX = x;
		// OpenGL window y grows upward, so a point 100 px below the top of an 800 px view becomes
		// 700.
		float screenY = viewportHeight - y;
		int []viewport = new int[4];
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = viewportWidth;
		viewport[3] = viewportHeight;

		GLU.gluUnProject(screenX, screenY,
				0, // 近平面
				DisplayConfig.modelView, 0, DisplayConfig.projection,
				0, viewport, 0,
				wcoord, 0);

		// A homogeneous w of zero would make the division undefined, so no point is produced.
		if (wcoord[3] == 0) return null;

		float pickX = wcoord[0] / wcoord[3];
		float pickY = wcoord[1] / wcoord[3];
		// Only x and y come from the unprojection; z is replaced by the configured depth.
		float pickZ = DisplayConfig.depth;

		if (Float.isNaN(pickX) || Float.isNaN(pickY) || Float.isNaN(pickZ))
			return null;

		Point3D near = new Point3D(pickX, pickY, pickZ);

		return near;
	}

	public Point3D unprojectWith(int viewportWidth, int viewportHeight,
								 float[] viewScreen, float[] projScreen)
	{
		float []wcoord = new float[4];
		float screenX = x;
		float screenY = viewportHeight - y;
		int []viewport = new int[4];
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = viewportWidth;
		viewport[3] = viewportHeight;

		GLU.gluUnProject(screenX, screenY,
				0, // 近平面
				viewScreen, 0, projScreen,
				0, viewport, 0,
				wcoord, 0);

		if (wcoord[3] == 0) return null;

		float pickX = wcoord[0] / wcoord[3];
		float pickY = wcoord[1] / wcoord[3];
		// As in unprojectNear, z is the configured depth, not the unprojected value.
		float pickZ = DisplayConfig.depth;

		if (Float.isNaN(pickX) || Float.isNaN(pickY) || Float.isNaN(pickZ))
			return null;

		Point3D near = new Point3D(pickX, pickY, pickZ);

		return near;
	}

	public LineSegment getRay(int viewportWidth, int viewportHeight)
	{
		float []wcoord = new float[4];

		Point3D near, far;
		float screenX = this.x;
		float screenY = viewportHeight - this.y;
		int []viewport = new int[4];
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = viewportWidth;
		viewport[3] = viewportHeight;

		// Both matrices must be available; without either there is no ray.
		SceneRenderer.MatrixPair matrices = SceneRenderer.getMatrices();
		if (matrices == null)
			return null;

		float[] projection = matrices.getProjection();
		if (projection == null) return null;
		float[] viewport_matrix = matrices.getModelView();
		if (viewport_matrix == null) return null;

		GLU.gluUnProject(screenX, screenY,
				0, // 近平面
				viewport_matrix, 0, projection,
				0, viewport, 0,
				wcoord, 0);

		if (wcoord[3] == 0) return null;

		float pickX = wcoord[0] / wcoord[3];
		float pickY = wcoord[1] / wcoord[3];
		// Here z is unprojected too, so near and far are full 3D points.
		float pickZ = wcoord[2] / wcoord[3];

		if (Float.isNaN(pickX) || Float.isNaN(pickY) || Float.isNaN(pickZ))
			return null;

		near = new Point3D(pickX, pickY, pickZ);

		// Window depth 1 maps to the far plane; reusing wcoord works because gluUnProject
		// overwrites all four entries.
		GLU.gluUnProject(screenX, screenY,
				1.0f, // 远平面
				viewport_matrix, 0, projection,
				0, viewport, 0,
				wcoord, 0);

		if (wcoord[3] == 0) return null;

		pickX = wcoord[0] / wcoord[3];
		pickY = wcoord[1] / wcoord[3];
		pickZ = wcoord[2] / wcoord[3];

		if (Float.isNaN(pickX) || Float.isNaN(pickY) || Float.isNaN(pickZ))
			return null;

		far = new Point3D(pickX, pickY, pickZ);

		return new LineSegment(near, far);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
