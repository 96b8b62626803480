/*
 * Draws a selection marker at point and a small cross at focusPoint with the native line shader,
 * sizing both from DisplayConfig.scale. updateSelection sets selected when a reference point falls
 * within two units of point. That flag swaps the two colors and adds an extension line in
 * drawHighlight. redraw draws the focus first, so the marker is painted over it. The singleton
 * keeps point, focusPoint and selected between frames until their setters change them.
 */
package app.geometry;

import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderNodeVO;

import java.util.ArrayList;
import java.util.List;

import app.display.DisplayConfig;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.util.GeometryHelper;

public class SelectionHighlight {

	private static ColorRgba normalColor = ColorRgba.AZURE;
	
	private static ColorRgba selectedColor = ColorRgba.ORANGE;

	/**
	 * Multiplier for the extension line in buildSegments and for the shift in offsetPoint.
	 */
	private static float EXTENT_SCALE = 2.5f;
	
	private static SelectionHighlight instance = new SelectionHighlight();

	private boolean selected = false;

	private Point3D focusPoint = null;
	
	private Point3D point = null;
	
	/**
	 * Default constructor
	 */
	private SelectionHighlight() {
	}
	
	private float getUnitSize() {
		// The world size shrinks as DisplayConfig.scale grows; at scale 1, one unit is 0.09.
		return (0.09f / DisplayConfig.scale);
	}

	public static SelectionHighlight getInstance() {
		return instance;
	}
	
	private List<LineSegment> buildSegments() {
		
		List<LineSegment> lines = new ArrayList<LineSegment>();
		
		if (null == this.point) {
			return lines;
		}
		
		float unitSize = getUnitSize();
		float weight = 0.8f;
		// At scale 1, partialSize is 0.072, giving arms 0.144 long across point, and rectSize is
		// 0.0288, giving a square 0.0576 wide around it.
		float partialSize = (unitSize * weight);
		
		Point3D horizontalStart = new Point3D(this.point.getX() - partialSize, this.point.getY(), this.point.getZ());
		Point3D horizontalEnd = new Point3D(this.point.getX() + partialSize, this.point.getY(), this.point.getZ());
		lines.add(new LineSegment(horizontalStart, horizontalEnd));
		
		Point3D verticalStart = new Point3D(this.point.getX(), this.point.getY() - partialSize, this.point.getZ());
		Point3D verticalEnd = new Point3D(this.point.getX(), this.point.getY() + partialSize, this.point.getZ());
		lines.add(new LineSegment(verticalStart, verticalEnd));
		
		float rectSize = (partialSize * 0.4f);
		
		Point3D rectLeftStart = new Point3D(this.point.getX() - rectSize, this.point.getY() - rectSize, this.point.getZ());
		Point3D rectLeftEnd = new Point3D(this.point.getX() - rectSize, this.point.getY() + rectSize, this.point.getZ());
		lines.add(new LineSegment(rectLeftStart, rectLeftEnd));
		
		Point3D rectRightStart = new Point3D(this.point.getX() + rectSize, this.point.getY() - rectSize, this.point.getZ());
		Point3D rectRightEnd = new Point3D(this.point.getX() + rectSize, this.point.getY() + rectSize, this.point.getZ());
		lines.add(new LineSegment(rectRightStart, rectRightEnd));
		
		Point3D rectTopStart = new Point3D(this.point.getX() - rectSize, this.point.getY() + rectSize, this.point.getZ());
		Point3D rectTopEnd = new Point3D(this.point.getX() + rectSize, this.point.getY() + rectSize, this.point.getZ());
		lines.add(new LineSegment(rectTopStart, rectTopEnd));
		
		Point3D rectBottomStart = new Point3D(this.point.getX() - rectSize, this.point.getY() - rectSize, this.point.getZ());
		Point3D rectBottomEnd = new Point3D(this.point.getX() + rectSize, this.point.getY() - rectSize, this.point.getZ());
		lines.add(new LineSegment(rectBottomStart, rectBottomEnd));
		
		// When selected, an extra line runs from point toward +x and -y by partialSize times 2.5
		// on each axis, which is 0.18 at scale 1.
		if (this.selected) {
			
			float textSize = (partialSize * EXTENT_SCALE);
			
			Point3D extendStart = this.point;
			Point3D extendEnd = new Point3D(this.point.getX() + textSize, this.point.getY() - textSize, this.point.getZ());
			lines.add(new LineSegment(extendStart, extendEnd));
			
		}
		
		return lines;
	}
	
	private float[] toVertexArray(List<LineSegment> lines) {
		
		int lineSize = lines.size();
		// Each line takes six floats, start then end; a null entry leaves its slot at zero.
		float[] vertices = new float[lineSize*6];
		
		for (int i = 0; i < lineSize; i++) {
			
			LineSegment line = lines.get(i);
			if (null == line) {
				continue;
			}
			
			Point3D start = line.getStart();
			Point3D end = line.getEnd();
			
			int j = (i * 6);
			
			vertices[j] = start.getX();
			vertices[j + 1] = start.getY();
			vertices[j + 2] = start.getZ();
			
			vertices[j + 3] = end.getX();
			vertices[j + 4] = end.getY();
			vertices[j + 5] = end.getZ();
		}
		
		return vertices;
	}
	
	public void redraw() {
		
		drawFocus();
		
		drawHighlight();
	}

	public void drawHighlight() {
		
		if (null == this.point) {
			return;
		}
		
		ColorRgba lineColor = normalColor;
		ColorRgba nodeColor = selectedColor;
		// Selection swaps the two colors between the lines and the center node.
		if (this.selected) {
			lineColor = selectedColor;
			nodeColor = normalColor;
		}
		
		List<LineSegment> lines = buildSegments();
		
		drawLines(lines, lineColor);
		
		LineRenderer.getInstance().drawNode(this.point, nodeColor);
	}
	
	protected void drawLines(List<LineSegment> lines, ColorRgba lineColor) {
		
		// Each line has two vertices, and buildColors gives each vertex four RGBA floats; an empty
		// list draws nothing.
		int nodeSize = (lines.size() * 2);
		if (nodeSize <= 0) {
			return;
		}
		if (null == lineColor) {
			return;
		}
		
		JniD2ShaderNodeVO lineVO = new JniD2ShaderNodeVO();
		lineVO.setFinalMatrix(DisplayConfig.finalMatrix.getValues());
		lineVO.setWidth(5f);
		
		float[] vertices = toVertexArray(lines);
		lineVO.setPosition(vertices);
		
		float[] colors = buildColors(nodeSize, lineColor);
		lineVO.setColor(colors);
		
		lineVO.setNodeSize(nodeSize);
		
		JniD2ShaderFactory.drawLine(lineVO);
		
	}

	public void drawFocus() {
		
		if (null == this.focusPoint) {
			return;
		}
		
		float unitSize = getUnitSize();
		// Draws a cross slightly smaller than the marker's, with no square, in the normal color,
		// with its node in the selected color.
		float weight = 0.65f;
		float partialSize = (unitSize * weight);
		
		Point3D hStart = new Point3D(this.focusPoint.getX() - partialSize, this.focusPoint.getY(), this.focusPoint.getZ());
		Point3D hEnd = new Point3D(this.focusPoint.getX() + partialSize, this.focusPoint.getY(), this.focusPoint.getZ());
		
		Point3D vStart = new Point3D(this.focusPoint.getX(), this.focusPoint.getY() - partialSize, this.focusPoint.getZ());
		Point3D vEnd = new Point3D(this.focusPoint.getX(), this.focusPoint.getY() + partialSize, this.focusPoint.getZ());
		
		List<LineSegment> lines = new ArrayList<LineSegment>();
		
		LineSegment hLine = new LineSegment(hStart, hEnd);
		lines.add(hLine);
		
		LineSegment vLine = new LineSegment(vStart, vEnd);
		lines.add(vLine);
		
		drawLines(lines, normalColor);
		
		LineRenderer.getInstance().drawNode(this.focusPoint, selectedColor);
	}

	/**
	 * lineSize is used as a vertex count here. A null color, or a count of zero or less, returns
	 * null.
	 */
	protected float[] buildColors(int lineSize, ColorRgba color) {
		
		if (null == color) {
			return null;
		}
		
		if (lineSize <= 0) {
			return null;
		}
		
		float[] colors = new float[(lineSize*4)];
		
		for (int i = 0; i < lineSize; i++) {
			
			int j = (i * 4);
			
			colors[j + 0] = color.getRed();
			colors[j + 1] = color.getGreen();
			colors[j + 2] = color.getBlue();
			colors[j + 3] = color.getAlpha();
		}
		
		return colors;
	}

	public Point3D offsetPoint(Point3D offsetPoint) {
		
		if (null == offsetPoint) {
			return null;
		}
		
		float unitSize = getUnitSize();
		// The shift uses the full unit size rather than partialSize and goes toward -x and +y,
		// opposite to the extension line; at scale 1, both offsets are 0.225.
		float textSize = (unitSize * EXTENT_SCALE);
		
		return new Point3D(offsetPoint.getX() - textSize, 
				offsetPoint.getY() + textSize, offsetPoint.getZ());
	}

	public boolean isSelected() {
		return selected;
	}

	public void setPoint(Point3D point) {
		this.point = point;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setFocusPoint(Point3D focusPoint) {
		this.focusPoint = focusPoint;
	}

	public void updateSelection(Point3D referencePoint) {
		
		// Selection is recomputed from scratch on each call, so a reference point out of range
		// clears it.
		this.selected = false;
		
		float unitSize = getUnitSize();
		float weight = 2f;
		// The range is two units, 0.18 at scale 1, and a distance exactly equal to it still
		// selects.
		float range = (unitSize * weight);
		
		float selectionDistance = GeometryHelper.getInstance()
			.distanceBetweenPoints(referencePoint, this.point);
		
		if (0f <= selectionDistance && selectionDistance <= range) {
			this.selected = true;
		}
	}
	
}
