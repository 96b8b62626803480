/*
 * Turns LineSegment and Point3D geometry into flat float arrays of positions and RGBA colors,
 * fills a fresh JniD2ShaderNodeVO with them plus the current display matrix, a width and a vertex
 * count, and hands it to a JniD2ShaderFactory draw call. One shared instance, reached through
 * getInstance, serves every caller; its only state is the two constant widths. Positions are
 * packed as x,y,z per vertex and colors as r,g,b,a per vertex, in the same vertex order, so the
 * vertex count set on the node must match both arrays.
 */
package app.geometry;

import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderNodeVO;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.util.GeometryHelper;
import app.display.DisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class LineRenderer {
	
	//Singleton
	private static LineRenderer instance=new LineRenderer();
	
	//Default node and line widths
	public final float nodeWidth=10.0f;
	/**
	 * drawLine passes this width, and drawLineWidth falls back to it when given zero or a negative
	 * width.
	 */
	public final float lineWidth=4.0f;
	
	/**
	 * Private so that the static instance is the only one.
	 */
	private LineRenderer()
	{
	
	}
	
	public static LineRenderer getInstance()
	{
		return instance;
	}
	
	private float[] toCornerColors(ColorRgba color)
    {
        // One color is repeated for the two vertices of a single segment: 2 corners times 4 floats
        // gives 8 floats, the loop stepping 4 at a time.
        int NUM_CORNERS=2;
        float[] vertexData=new float[NUM_CORNERS*4];

        for(int i=0;i<vertexData.length;i=i+4)
        {
            vertexData[i]=color.getRed();
            vertexData[i+1]=color.getGreen();
            vertexData[i+2]=color.getBlue();
            vertexData[i+3]=color.getAlpha();
        }

        return vertexData;
    }

    /**
     * Returns start x,y,z then end x,y,z; the segment's start and end points must both be set.
     */
    private float[] toPositionArray(LineSegment line)
    {
        if(line==null)
        {
            return null;
        }

        final float x0=line.getStart().getX();
        final float y0=line.getStart().getY();
        final float z0=line.getStart().getZ();

        final float x1=line.getEnd().getX();
        final float y1=line.getEnd().getY();
        final float z1=line.getEnd().getZ();

        float[] cornerData=new float[6];
        cornerData[0]=x0;
        cornerData[1]=y0;
        cornerData[2]=z0;
        cornerData[3]=x1;
        cornerData[4]=y1;
        cornerData[5]=z1;

        return cornerData;
    }

    public void drawDotLine(LineSegment line, ColorRgba color)
    {
        // Dotted lines default to width 2.0 rather than lineWidth.
        drawDotLineWidth(line,color,2.0f);
    }

    public void drawDotLineWidth(LineSegment line, ColorRgba color, float width)
    {
        //Return on bad arg
        if(line==null)
        {
            return;
        }

        if(color==null)
        {
            return;
        }

        JniD2ShaderNodeVO shaderNodeVO=new JniD2ShaderNodeVO();

        float[] position=toPositionArray(line);
        float[] colorData=toCornerColors(color);

        //Two vertices per line
        shaderNodeVO.setFinalMatrix(DisplayConfig.matrix.get());
        shaderNodeVO.setWidth(width);
        shaderNodeVO.setPosition(position);
        shaderNodeVO.setColor(colorData);
        // Two vertices, matching the 6 position floats and 8 color floats built above.
        shaderNodeVO.setNodeSize(2);
        JniD2ShaderFactory.drawDotLine(shaderNodeVO);
    }

    public void drawLine(List<LineSegment> lines,ColorRgba color)
    {
        drawLineWidth(lines,color,lineWidth);
    }

    public void drawLineWidth(List<LineSegment> lines,ColorRgba color,float width)
    {
        // The list must not be null; an empty list returns before anything is drawn.
        int groupSize=lines.size();

        if(groupSize<=0)
        {
            return;
        }

        // For example, a width of 0 becomes 4.0.
        if(width<=0.0f)
        {
            width=lineWidth;
        }

        JniD2ShaderNodeVO shaderNodeVO=new JniD2ShaderNodeVO();

        float[] position=toSegmentPositions(lines);
        // GeometryHelper repeats the color once per vertex, so 3 segments give 6 color entries.
        float[] colorData=GeometryHelper.getInstance().toColorArray(color,lines.size()*2);

        //Two vertices per line
        shaderNodeVO.setFinalMatrix(DisplayConfig.matrix.get());
        shaderNodeVO.setWidth(width);
        shaderNodeVO.setPosition(position);
        shaderNodeVO.setColor(colorData);
        // Two vertices per segment: 3 segments give 6 vertices, backed by 18 position floats.
        shaderNodeVO.setNodeSize(groupSize*2);
        JniD2ShaderFactory.drawLine(shaderNodeVO);
    }

    public void drawNodes(List<Point3D> points, List<ColorRgba> color)
    {
        int groupSize=points.size();

        if(groupSize<=0)
        {
            return;
        }

        // Only emptiness is checked; toColorArray yields one RGBA entry per list element.
        if(color.size()<=0)
        {
            return;
        }

        JniD2ShaderNodeVO shaderNodeVO=new JniD2ShaderNodeVO();

        float[] position=toPointPositions(points);
        float[] colorData=toColorArray(color);

        shaderNodeVO.setFinalMatrix(DisplayConfig.matrix.get());
        // Nodes are drawn at 0.8 times nodeWidth, which is 8.0.
        shaderNodeVO.setWidth(nodeWidth*0.8f);
        shaderNodeVO.setPosition(position);
        shaderNodeVO.setColor(colorData);
        shaderNodeVO.setNodeSize(groupSize);
        JniD2ShaderFactory.drawNode(shaderNodeVO);
    }

    /**
     * Wraps one point and one color in single-element lists so that drawNodes does the work.
     */
    public void drawNode(Point3D point, ColorRgba color)
    {
        List<Point3D> l0=new ArrayList<Point3D>();
        l0.add(point);

        List<ColorRgba> colors=new ArrayList<ColorRgba>();
        colors.add(color);
        drawNodes(l0,colors);
    }

    /**
     * Packs each color as r,g,b,a in list order, 4 floats per entry; an empty list returns null.
     */
    protected float[] toColorArray(List<ColorRgba> colors)
    {
        int numColors=colors.size();

        if(numColors<=0)
        {
            return null;
        }

        //Contains 4 floats each.
        float[] colorData=new float[4*numColors];
        int idx=0;
        for(ColorRgba c:colors)
        {
            colorData[idx]=c.getRed();
            colorData[idx+1]=c.getGreen();
            colorData[idx+2]=c.getBlue();
            colorData[idx+3]=c.getAlpha();
            idx+=4;
        }

        return colorData;
    }

    //Flat point array - x/y/z of start point, then x/y/z of end point, per segment.
    protected float[] toSegmentPositions(List<LineSegment> geom)
    {
        // An empty list returns null; otherwise segment i fills indices i*6 to i*6+5, so the third
        // segment starts at index 12.
        int txNumPoints=geom.size();

        //Nothing to convert
        if(txNumPoints==0)
        {
            return null;
        }

        //6 floats per segment
        float[] positionData=new float[txNumPoints*6];

        for(int i=0;i<txNumPoints;i++)
        {
            //Start and end point of segment.
            LineSegment seg=geom.get(i);
            Point3D c0=seg.getStart();
            Point3D c1=seg.getEnd();

            float tx0=c0.getX();
            float ty0=c0.getY();
            float tz0=c0.getZ();
            float tx1=c1.getX();
            float ty1=c1.getY();
            float tz1=c1.getZ();

            int offset=i*6;

            positionData[offset]=tx0;
            positionData[offset+1]=ty0;
            positionData[offset+2]=tz0;
            positionData[offset+3]=tx1;
            positionData[offset+4]=ty1;
            positionData[offset+5]=tz1;
        }

        return positionData;
    }

    //Flat point array - x/y/z per point.
    protected float[] toPointPositions(List<Point3D> geom)
    {
        // An empty list returns null; otherwise point i fills indices i*3 to i*3+2, so 4 points
        // give 12 floats.
        int numGeomItems=geom.size();

        //Nothing to convert
        if(numGeomItems<=0)
        {
            return null;
        }

        //3 floats per point
        float[] manyTrianglePositions=new float[numGeomItems*3];

        for(int i=0;i<numGeomItems;i++)
        {
            Point3D c0=geom.get(i);

            float tx0=c0.getX();
            float ty0=c0.getY();
            float tz0=c0.getZ();

            int offset=i*3;

            manyTrianglePositions[offset]=tx0;
            manyTrianglePositions[offset+1]=ty0;
            manyTrianglePositions[offset+2]=tz0;
        }

        return manyTrianglePositions;
    }
}
