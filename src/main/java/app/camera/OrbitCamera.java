/*
 * Orbits an eye point (start) around the fixed target (end) at the origin. rotate turns the eye
 * about the vertical axis and changes its elevation in degrees, turning the light through
 * CameraManager by the same amount. zoom scales the eye's distance within limits set by its first
 * distance. pan does not move the camera; it changes SceneRenderer's panX, panY and zoom offsets
 * according to which quadrant the eye is in. applyView loads the camera and frustum into
 * SceneRenderer's matrix state.
 */
package app.camera;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import app.acs.webview.SceneRenderer;

/**
 * @Package: camera
 * @Description: 环绕相机（轨道俯视）
 */
public class OrbitCamera extends CameraBase {

	/**
	 * 初始上仰角
	 */
	private float pitch=0;

	/**
	 * 相机位置
	 */
	private AcsVector3f eye=new AcsVector3f(0,200,100);

	private AcsVector3f target=new AcsVector3f(0,0,0);

	/**
	 * Field initialisers run before this body, so start is (0,200,100), end is the origin, pitch
	 * is atan(200/100) ≈ 63.43° and initialDistance is about 223.6.
	 */
	public OrbitCamera() {
		super();
		start = new AcsVector3f(eye.x,eye.y,eye.z);
		end = new AcsVector3f(target.x,target.y,target.z);
		pitch = (float)(Math.atan(Math.abs(start.y - target.y) / Math.abs(start.z - target.z)) * 180 / Math.PI);
	}

	/**
	 * 初始相机距离
	 */
	private final float initialDistance=eye.module();

	/**
	 * 旋转
	 */
	public synchronized void rotate(float dx, float dy)
	{
		if(start==null){
			return;
		}
		if(dx == 0 && dy == 0)
		{
			return;
		}
		
		//围绕Y轴旋转(即水平转动)        
		double radians = Math.toRadians(dx * panSpeed);
		// Turns the eye about the vertical axis by dx·0.25 degrees; dx 40 turns it by 10°.
		float cosx = (float) (start.x * Math.cos(radians) - start.z * Math.sin(radians));
		float cosz = (float) (start.x * Math.sin(radians) + start.z * Math.cos(radians));			
		start.x = cosx;
		start.z = cosz;		
		
		//同时旋转光源
		CameraManager.getInstance().rotateLight(radians);
		
		// % applies only to dy·rotateSpeed, so t is pitch plus (dy/6 mod 360); from 63.43 with dy
		// 60, t is 73.43.
		float t = pitch + dy * rotateSpeed % 360;
		
		//俯仰角度限制在30°到90°之间
		if(t<30||t>90){
			// Only the elevation change is dropped; the turn about the vertical axis and the light
			// turn have already been applied.
			return;
		}
		pitch=t;
		
		//围绕X轴旋转(即上下转动)			
        float radians1=(float)Math.toRadians((float)(Math.atan(start.z/Math.abs(start.x)) * 180 / Math.PI));
        // The eye keeps its distance from the origin: y becomes r·sin(pitch) and the horizontal
        // part r·cos(pitch), split by the angle atan(z/|x|).
        float radians2 = (float)Math.toRadians(pitch);
        float radius=start.module();
        float cosY = (float) (radius * Math.sin(radians2));
        double hyp = radius * Math.cos(radians2);
        float cosX = (float) (hyp * Math.cos(radians1));
        float cosZ = (float) (radius * Math.cos(radians2) * Math.sin(radians1));	
        // Sizes are taken as absolute values, then the old signs of x and z are put back so the
        // eye stays in its quadrant.
        cosX=Math.abs(cosX);
        cosZ=Math.abs(cosZ);
        if(start.x>=0){
        	start.x=cosX;
        }
        else{
        	start.x=-cosX;
        }
        if(start.z>=0){
        	start.z=cosZ;
        }
        else{
        	start.z=-cosZ;
        }
        start.y=cosY;
	}

	/**
	 * 缩放
	 */
	public synchronized void zoom(float originalDistance,float toDistance)
	{
		if(start==null){
			return;
		}
		// scale compares the new distance with the old one; the eye's distance is multiplied by
		// (2−scale), so a scale above 1 moves it closer. With radius 223.6 and scale 1.1, the
		// radius becomes about 201.2.
		float scale = toDistance / originalDistance;
		float radius=start.module();
		float scaleItem=radius/initialDistance;
		// Below 12% of the first distance only moves away are accepted, and above 250% only moves
		// closer.
		if (scaleItem < 0.12f) {
			if (scale >= 1) {
				return;
			}
		}
		if (scaleItem > 2.5f) {
			if (scale <= 1) {
				return;
			}
		}
		float distanceDelta =(1- scale) *radius;
		float x=start.x;
		float y=start.y;
		float z=start.z;
		start.x = x+ distanceDelta*x/radius;
		start.y = y + distanceDelta*y/radius;
		start.z = z + distanceDelta*z/radius;
	}

	/**
	 * 应用视角
	 */
	public synchronized void applyView()
	{
		if(start==null){
			return;
		}
		if(end==null){
			return;
		}
		//调用此方法来设置摄像机
		SceneRenderer.matrixState.setCamera(start.x,start.y, start.z,
		        end.x,end.y, end.z,
		        up.x, up.y, up.z);
		//获取当前屏幕长宽比
		float ratio = (float) SceneRenderer.viewportWidth / SceneRenderer.viewportHeight;		
		// The near plane is 1 and the far plane 1000; in portrait the half-height grows so the
		// horizontal half-width stays 0.25. With ratio 0.5, y is ±0.5.
		float fSize=0.25f;
		if(ratio<1){
			fSize=0.25f/ratio;			
		}
		//设置投影
		SceneRenderer.matrixState.setProjectionFrustum(-fSize*ratio, fSize*ratio, -fSize, fSize, 1, 1000);
	}
	
	/**
	 * 平移
	 */
	public synchronized void pan(float dx, float dy)
	{
		if(start==null){
			return;
		}
		//x值变化量(由手指滑动的屏幕坐标值换算成世界坐标值)
		float offset = dx / 10.0f;

		//绕Y轴旋转角度			
		float hypToItemZ;
		// With x at 0 the eye lies on the z axis, so the angle is taken as 90° and atan is not
		// given a division by zero.
		if (start.x == 0)
		{
			hypToItemZ = 90;
		}
		else
		{
			hypToItemZ= (float)(Math.atan(Math.abs(start.z / start.x)) * 180 / Math.PI);
		}
		//转化角度为弧度
		float radians1 = (float) Math.toRadians(hypToItemZ);
				
		// Splits the horizontal drag, scaled down by 10, into x and z sizes across the eye's
		// horizontal direction.
		float offsetX_raidus = (float)Math.abs(offset * Math.sin(radians1));
		float offsetZ_radius = (float)Math.abs(offset * Math.cos(radians1));
		
		// The signs depend on the eye's quadrant and the drag direction, so that the same drag
		// moves the scene the same way on screen.
		if (start.x > 0 && start.z > 0)
		{
		    //Y轴旋转角度为第一象限的情况              
		    if (offset > 0)
		    {
		    	offsetZ_radius =- offsetZ_radius;
		    }
		    else
		    {
		    	offsetX_raidus =- offsetX_raidus;
		    }
		}
		else if (start.x > 0 && start.z < 0)
		{
		    //Y轴旋转角度为第四象限的情况               
		    if (offset > 0)
		    {
		    	offsetZ_radius =- offsetZ_radius;
		    	offsetX_raidus =- offsetX_raidus;
		    }
		}
		else if (start.x < 0 && start.z < 0)
		{
		    //Y轴旋转角度为第三象限的情况              
		    if (offset > 0)
		    {
		    	offsetX_raidus =- offsetX_raidus;
		    }
		    else
		    {
		    	offsetZ_radius = -offsetZ_radius;
		    }
		}
		else
		{
		    //Y轴旋转角度为第二象限的情况             
		    if (offset < 0)
		    {
		    	offsetX_raidus =- offsetX_raidus;
		    	offsetZ_radius = -offsetZ_radius;
		    }
		} 			
		// Only the scene offsets change; the camera's start stays where it is.
		SceneRenderer.panX += offsetX_raidus;
		SceneRenderer.zoom += offsetZ_radius;


		
		//y值变化量
		float yDelta = Math.abs(dy/10.0f);
		
		//求X-Z平面上的点到原点的斜边
	    float hypToItemXZ = (float)Math.sqrt(Math.pow(start.x ,2)+Math.pow(start.z,2));   

		//绕X轴旋转角度
		float angle2=(float)(Math.atan(start.y/hypToItemXZ)*180/Math.PI);
		//转化角度为弧度
		float radians2=(float)Math.toRadians(angle2);
		
		// The vertical drag is split by the eye's elevation: the cosine part goes to panY and the
		// sine part along the horizontal eye direction.
		float dx1 = (float)(yDelta*Math.cos(radians2));
		float dx2 = (float)(yDelta*Math.sin(radians2));
		
		offsetX_raidus = (float)(dx2*Math.cos(radians1));
		offsetZ_radius = (float)(dx2*Math.sin(radians1));
		
		float offsety=dx1;
      
		// A drag of dy ≥ 0 lowers panY, and the horizontal part is signed according to which
		// quadrant the eye is in.
		if (dy >= 0) {
			offsety = -offsety;
			if(start.x<0){
				offsetX_raidus = -offsetX_raidus;
			}
			if(start.z<0){
				offsetZ_radius = -offsetZ_radius;
			}
		}
		else {
			if(start.x>0){
				offsetX_raidus = -offsetX_raidus;
			}
			if(start.z>0){
				offsetZ_radius = -offsetZ_radius;
			}
		}
		SceneRenderer.panX += offsetX_raidus;
	    SceneRenderer.panY += offsety;
	    SceneRenderer.zoom += offsetZ_radius;
	    
	}
	
}
