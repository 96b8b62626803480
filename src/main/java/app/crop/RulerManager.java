/*
 * Holds the ruler scale and converts between stored and scene units. Model sizes scale by a ratio
 * of 5000 over the current scale, and points scale by a fixed factor of 50. Pan offsets, zoom and
 * a list of ruler modes live in static fields shared by all callers, and reset returns them to
 * their start values. The scale is loaded from and saved to the store obtained through
 * SelsaLioFactory, and every size getter reads currentScale at call time.
 */
package app.crop;

import com.jalbevik.acs.common.vo.load.AcsStoreRulerD3;

import app.selsalio.SelsaLioFactory;
import app.error.ErrorReporter;
import app.floorplan.Point3D;
import app.geometry.FlatRoomLayout;
import app.geometry.LineSegment;
import app.util.ListUtils;
import app.util.PolygonUtils;

import java.util.ArrayList;
import java.util.List;

public class RulerManager {
    
    /**
     * Each mode carries an integer code, with -1 for the unknown mode.
     */
    public enum RulerMode { VERTICAL(1), HORIZONTAL(2),ROTATE(3),UNKOWN(-1);
    	private int value;
    	RulerMode(int value){
    		this.value = value;
        }
    }
    
    public static float panX = 0;
    public static float panY = 0;
    public static float panZ = 0;
 	public static float zoom = 1.0f;
 	/**
 	 * Modes are appended in call order by addHorizontal, addVertical and addRotate, and duplicates
 	 * are kept.
 	 */
 	public static List<RulerMode> modes = new ArrayList<RulerMode>();
	private static RulerManager instance = new RulerManager();
	private float previousScale = -1;
	private float currentScale = 1;
	
	private RulerManager(){}
	
    public static void reset() {
        panX = 0;
        panY = 0;
        panZ = 0;
        zoom = 1.0f;
        RulerManager.modes.clear();
    }
    
	/**
	 * Pan values are added and zoom is multiplied, so calling accumulate(0, 0, 2) twice from a
	 * zoom of 1 gives a zoom of 4. The fields written are static, and panZ is not changed here.
	 */
	public void accumulate(float px,float py,float z){
	    this.panX += px;
	    this.panY += py;
		this.zoom *= z;
	}
    public List<Point3D> shrinkAll(List<Point3D> values) {
    	List<Point3D> points = new ArrayList<>(); 
    	for (Point3D value : values) {
			Point3D point3d = shrink(value);
			if (point3d == null) {
				continue;
			}
			points.add(point3d);
		}
    	return points;
    }
    
    public Point3D shrink(Point3D value) {
    	if (value == null) {
			return null;
		}
    	// Builds a new point rather than changing the input, and keeps its name.
    	Point3D point3d = new Point3D();
		point3d.setName(value.getName());
		
		// Scale each axis down by 50
		point3d.setX(value.getX()/50);
		point3d.setY(value.getY()/50);
		point3d.setZ(value.getZ()/50);
		return point3d;
    }
    
    public List<Point3D> enlargeAll(List<Point3D> values) {
    	List<Point3D> points = new ArrayList<>(); 
    	for (Point3D value : values) {
			Point3D point3d = enlarge(value);
			if (point3d == null) {
				continue;
			}
			points.add(point3d);
		}
    	return points;
    }
    
    public Point3D enlarge(Point3D value) {
    	if (value == null) {
			return null;
		}
    	Point3D point3d = new Point3D();
		point3d.setName(value.getName());
		// This is the inverse of shrink, so a point at x = 2 becomes x = 100.
		point3d.setX(value.getX()*50);
		point3d.setY(value.getY()*50);
		point3d.setZ(value.getZ()*50);
		return point3d;
    }
    
    
    public List<LineSegment> enlargeLines(List<LineSegment> values) {
    	List<LineSegment> points = new ArrayList<>(); 
    	for (LineSegment value : values) {
    		Point3D start = enlarge(value.getStart());
			// A segment is dropped when either of its end points is null.
			if (start == null) {
				continue;
			}
    		Point3D end = enlarge(value.getEnd());
			if (end == null) {
				continue;
			}
			points.add(new LineSegment(start, end));
		}
    	return points;
    }
    
    public List<Point3D> combineAll(List<Point3D> values)
    {
        ArrayList<Point3D> left = new ArrayList<Point3D>(); 
        for (Point3D value : values)
        {
            Point3D enlarge  = enlarge(value);
            ListUtils.getInstance().addIfAbsent(left, enlarge);
        }
        // Each point is enlarged first. The returned list is then ordered by
        // PolygonUtils.copyCounterClockwise.
        return PolygonUtils.getInstance().copyCounterClockwise(left);
    }
    
    public float getMajorStep() {
    	// With a scale of 2 the ratio is 2500, which gives a major step of 200 and a minor step of
    	// 625.
    	return  getRatio() * 0.08f;
    }
    
    public float getMinorStep() {
    	return  getRatio() * 0.25f;
    }
    
    
    public float getStep() {
    	return getWallHeight();
    }
    
    /**
     * 
     * @return  5000 divided by the current scale, or 1 when the scale is 0
     */
    public float getRatio(){
    	// A zero scale returns 1 so that the division below cannot produce infinity.
    	if(currentScale==0) return 1.0f;
    	return 250*20/currentScale;
    }
    
    /**
     * 
     * @param newValue   value to convert
     * @return   the value scaled by the ratio
     */
    public float toUnits(float newValue) {
    	// The value is multiplied by the ratio and divided by 100. With a scale of 2, toUnits(100)
    	// gives 100 × 2500 / 100 = 2500.
    	return newValue*getRatio()/100;
    }
    
	public float getWallHeight() {
		float wallHeight = FlatRoomLayout.getInstance().getWallHeight();
		// The layout's wall height is converted with the same formula as toUnits, so it changes
		// whenever the scale does.
		return wallHeight*getRatio()/100;
	}
    
	public float getWallInWidth() {
		float wallInWidth = FlatRoomLayout.getInstance().getWallInWidth();
		return wallInWidth*getRatio()/100;
	}
	
	public float getHalfWallInWidth() {
		return getWallInWidth()/2;
	}
	
	public float getWallOutWidth() {
		float  wallOutWidth = FlatRoomLayout.getInstance().getWallOutWidth();
		return  wallOutWidth*getRatio()/100;
	}
   
	public void addHorizontal(){
		modes.add(RulerMode.HORIZONTAL);
	}
	
	public void loadScale(){
		try {
			AcsStoreRulerD3 zoomBase = SelsaLioFactory.getInstance().getRulerD3();
			// When no stored ruler exists, the current scale is kept. A failure is reported and
			// also leaves the scale unchanged.
			if(zoomBase!=null){
				setScale(zoomBase.getScale());
		    }
	   } catch (Exception e) {
		   ErrorReporter.getInstance().report(e);
	   }
	}
	
	public void addRotate(){
		modes.add(RulerMode.ROTATE);
	}
	
	public void saveScale(){
		try {
			// Only currentScale is stored; previousScale is not.
			AcsStoreRulerD3 zoomBase = new AcsStoreRulerD3(currentScale);
			SelsaLioFactory.getInstance().saveRulerD3(zoomBase);
	   } catch (Exception e) {
		   ErrorReporter.getInstance().report(e);
	   }
	}
	
	public void setScale(float scale){
		// previousScale starts at -1, so the first positive scale is copied into it as well. After
		// that, each call moves the old currentScale into previousScale before storing the new
		// one.
		if(previousScale>0){
			previousScale = currentScale;
		}else{
			previousScale = scale;
		}
		currentScale = scale;
	}
	
	public void addVertical(){
		modes.add(RulerMode.VERTICAL);
	}
	
	public static RulerManager getInstance() {
		return instance;
	}

}
