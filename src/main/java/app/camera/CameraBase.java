/*
 * Holds the eye point (start), look-at point (end) and up vector shared by both camera kinds. It
 * turns a step length into a move on the x-z plane, either along the horizontal view direction or
 * across it. Subclasses set start and end, and both offset methods return null until both are set.
 */
package app.camera;

import com.jalbevik.acs.common.vo.load.AcsVector2f;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

/**
 * @Package: camera
 * @Description: 相机基类
 */
public abstract class CameraBase {

	/**
	 * 相机位置
	 */
	protected AcsVector3f start=null;

	public AcsVector3f getStart() {
		return start;
	}

	/**
	 * 视点
	 */
	protected AcsVector3f end=null;

	public AcsVector3f getEnd() {
		return end;
	}

	/**
	 * 上方向量
	 */
	protected AcsVector3f up=new AcsVector3f(0,1,0);

	/**
	 * 获取正前方偏移量
	 */
	public AcsVector2f getForwardOffset(float step){
		if(start==null){
			return null;
		}
		if(end==null){
			return null;
		}
		AcsVector3f vec=end.minus(start);
		// hyp is the view direction's length on the x-z plane; if start and end share x and z it
		// is zero, and float division gives NaN or infinite deltas.
		float hyp=(float)Math.sqrt(vec.x * vec.x + vec.z * vec.z);
		// The step is split in proportion to the horizontal direction; for vec (3,?,4) and step
		// 10, hyp is 5 and the offset is (6,8).
		float deltaX=step * vec.x / hyp;
		float deltaZ=step * vec.z / hyp;
		return new AcsVector2f(deltaX,deltaZ);
	}

	/**
	 * 获取侧方偏移量
	 */
	public AcsVector2f getSideOffset(float step){
		if(start==null){
			return null;
		}
		if(end==null){
			return null;
		}
		AcsVector3f vec=end.minus(start);
		float hyp=(float)Math.sqrt(vec.x * vec.x + vec.z * vec.z);
		// The forward direction turned a quarter turn, (z,-x); for vec (3,?,4) and step 10 the
		// offset is (8,-6).
		float deltaX=step * vec.z / hyp;
		float deltaZ=-step * vec.x / hyp;
		return new AcsVector2f(deltaX,deltaZ);
	}

	/**
	 * 水平旋转系数
	 */
	protected final float panSpeed=0.25f;

	/**
	 * 旋转系数
	 */
	protected final float rotateSpeed=1f / 6f;

}
