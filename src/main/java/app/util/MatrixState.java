package app.util;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 矩阵管理类
 * 
 * modelMatrix		存储模型矩阵,平移,旋转,缩放
 * viewMatrix		存储摄像机矩阵,视点
 * projectionMatrix	存储投影矩阵
 */
public class MatrixState {
	
	public float unusedFloat1 = 0;

	public float unusedFloat2 = 0;
	
	public float left = 0;
	public float right = 0;
	public float top = 0;
	public float bottom = 0;
	public float near = 0;
	public float far = 0;

	// 存储模型矩阵
	private float[] modelMatrix;
	// 存储投影矩阵
	private float[] projectionMatrix = new float[16];
	//存储视图矩阵
	private float[] viewMatrix = new float[16];

	// 摄像机位置与灯光位置缓冲
	public FloatBuffer cameraLocation;
	public FloatBuffer lightPositionBuffer;

	public float[] lightPosition = new float[] {0, 0, 0};
	
	// 矩阵历史记录
	float[][] matrixHistory = new float[10][16];
	// 矩阵的历史记录计数
	int historyIndex = -1;

	/**
	 * 获取最终变换矩阵
	 * @return MVPMatrix(model view projection)
	 */
	public float[] getFinalMatrix() {
		// View times model first, then projection on the left, giving P·V·M so vertices go model
		// to view to clip. modelMatrix stays null until resetModelMatrix runs.
		float[] temp = new float[16];
		Matrix.multiplyMM(temp, 0, viewMatrix, 0, modelMatrix, 0);
		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, projectionMatrix, 0, temp, 0);
		return result;
	}
    
	/**
	 * 获取模型矩阵
	 * @return
	 */
	public float[] getCurrentMatrix() {
		// Returns the live array, so changes by the caller alter the model transform.
		return modelMatrix;
	}

	/**
	 * 获取模型视图矩阵
	 * @return
	 */
	public float[] getModelViewMatrix() {
		float[] temp = new float[16];
		Matrix.multiplyMM(temp, 0, viewMatrix, 0, modelMatrix, 0);
		return temp;
	}

	/**
	 * 获取投影矩阵
	 * @return
	 */
	public float[] getProjectionMatrix() {
		return projectionMatrix;
	}

	/**
	 * 获取视图投影矩阵
	 * @return
	 */
	public float[] getViewProjectionMatrix() {
		float[] temp = new float[16];
		Matrix.multiplyMM(temp, 0, projectionMatrix, 0, viewMatrix, 0);
		return temp;
	}

	/**
	 * 缩放矩阵
	 * @param dx
	 * @param dy
	 * @param dz
	 */
	public void scale(float dx, float dy, float dz) {
		// scaleM multiplies in place on the right, so the scale acts in the model's local axes
		// after earlier transforms.
		Matrix.scaleM(modelMatrix, 0, dx, dy, dz);
	}

	/**
	 * 配置摄像机朝向
	 * 
	 * @param cx
	 *            摄像机位置x
	 * @param cy
	 *            摄像机位置y
	 * @param cz
	 *            摄像机位置z
	 * @param tx
	 *            摄像机目标点x
	 * @param ty
	 *            摄像机目标点y
	 * @param tz
	 *            摄像机目标点z
	 * @param upx
	 *            摄像机UP向量x
	 * @param upy
	 *            摄像机UP向量y
	 * @param upz
	 *            摄像机UP向量z
	 */
	public void setCamera(float cx, float cy, float cz, float tx, float ty, float tz, float upx, float upy, float upz) {
		Matrix.setLookAtM(viewMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
		//摄像机的位置点
		float[] values = new float[] {cx,cy,cz};
        //加载摄像机位置数据
    	ByteBuffer llbb = ByteBuffer.allocateDirect(3 * 4);
    	llbb.order(ByteOrder.nativeOrder());
    	cameraLocation = llbb.asFloatBuffer();
    	cameraLocation.put(values);
    	cameraLocation.position(0);
	}

	/**
	 * 初始化模型矩阵, 所有矩阵还原
	 */
	public void resetModelMatrix() {
		// A fresh array is allocated, so arrays taken earlier from getCurrentMatrix keep their old
		// values. A rotation of 0 degrees yields the identity.
		modelMatrix = new float[16];
		//绕X轴旋转0度, 即单位矩阵
		Matrix.setRotateM(modelMatrix, 0, 0, 1, 0, 0);
	}

	/**
	 * 配置灯光位置
	 */
	public void setLightPosition(float x, float y, float z) {
		this.lightPosition[0] = x;
		this.lightPosition[1] = y;
		this.lightPosition[2] = z;
    	ByteBuffer llbb = ByteBuffer.allocateDirect(3 * 4);
    	llbb.order(ByteOrder.nativeOrder());
    	lightPositionBuffer = llbb.asFloatBuffer();
    	lightPositionBuffer.put(lightPosition);
    	lightPositionBuffer.position(0);
	}

	/**
	 * 设置透视投影参数
	 * @param left
	 * @param right
	 * @param bottom
	 * @param top
	 * @param near
	 * @param far
	 */
	public void setProjectionFrustum(float left, float right, float bottom, float top, float near, float far) {
		// The frustum bounds are kept in the public fields for later reads.
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
		this.near = near;
		this.far = far;
		Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
	}

	/**
	 * 移动矩阵
	 * @param dx
	 * @param dy
	 * @param dz
	 */
	public void translate(float dx, float dy, float dz) {
		Matrix.translateM(modelMatrix, 0, dx, dy, dz);
	}

}
