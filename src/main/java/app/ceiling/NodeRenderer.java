/*
 * Issues overlay draws through native shader calls: solid and dotted line lists, single dots and
 * textured quads. Each method fills a shader value object with the scene's final matrix, flat xyz
 * positions, an RGBA color and a width or node count, then calls the JniD3ShaderFactory method for
 * that primitive. Segment lists are flattened to six floats per segment, so n segments are sent as
 * 2n nodes. drawTexEdge builds on the others: it computes a short strip at the start of a segment,
 * draws it textured and outlined through drawTexWall, then draws the same four corners again
 * through drawTexQuad.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderNodeVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderTexSimpleVO;

import java.util.ArrayList;
import java.util.List;

import app.acs.webview.SceneRenderer;
import app.crop.RulerManager;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.geometry.LineSegment;
import app.geometry.TextTexture;
import app.util.GeometryHelper;

/**
 * Line drawn manager
 */
public class NodeRenderer {
    /**
     * dotSize is the width used by drawNode; lineWidth is the default used by drawLine,
     * drawDotLine and whenever a caller passes a width of zero or less.
     */
    public final float dotSize = 10.0f;
    public final float lineWidth = 4f;

    private static NodeRenderer instance = new NodeRenderer();

    public static NodeRenderer getInstance() {
        return instance;
    }

    private NodeRenderer() {

    }

    /**
     * Writes each segment as start xyz then end xyz; three segments give 18 floats. offset is
     * recomputed from i each pass, so the trailing increment has no effect.
     */
    private float[] toPositionArray(List<LineSegment> nodes) {
        int count = nodes.size();
        float[] position = new float[count * 6];
        int offset = 0;

        for (int i = 0; i < count; i++) {
            LineSegment line = nodes.get(i);
            offset = i * 6;
            position[offset] = line.getStart().getX();
            offset++;
            position[offset] = line.getStart().getY();
            offset++;
            position[offset] = line.getStart().getZ();
            offset++;
            position[offset] = line.getEnd().getX();
            offset++;
            position[offset] = line.getEnd().getY();
            offset++;
            position[offset] = line.getEnd().getZ();
            offset++;
        }

        return position;
    }

    public void drawLine(List<LineSegment> nodes, ColorRgba rgba) {
        this.drawLineWidth(nodes, rgba, lineWidth);
    }

    public void drawLineWidth(List<LineSegment> nodes, ColorRgba rgba, float lineWidth) {
        // Zero or negative widths fall back to the default 4, so callers can pass 0 to mean
        // "default".
        if (lineWidth <= 0f) {
            lineWidth = this.lineWidth;
        }

        // Two nodes per segment, matching toPositionArray's 6 floats per segment divided by 3.
        int nodeCount = nodes.size() * 2;

        JniD3ShaderNodeVO vo = new JniD3ShaderNodeVO();
        vo.setFinalMatrix(SceneRenderer.matrixState.getFinalMatrix());
        vo.setPosition(toPositionArray(nodes));
        vo.setColor(rgba.toArray());
        vo.setWidth(lineWidth);
        vo.setNodeSize(nodeCount);

        JniD3ShaderFactory.drawLine(vo);
    }

    /**
     * Draws one point at dotSize; null point or color draws nothing, and no node count is set on
     * the value object.
     */
    public void drawNode(Point3D point, ColorRgba rgba) {
        if (point == null) {
            return;
        }
        if (rgba == null) {
            return;
        }

        JniD3ShaderNodeVO vo = new JniD3ShaderNodeVO();
        vo.setFinalMatrix(SceneRenderer.matrixState.getFinalMatrix());
        vo.setPosition(point.getCoords());
        vo.setColor(rgba.toArray());
        vo.setWidth(this.dotSize);
        JniD3ShaderFactory.drawNode(vo);
    }

    /**
     * Draws a single segment with the dotted-line shader, so the node count is fixed at 2 for its
     * start and end.
     */
    public void drawDotSegment(LineSegment line, ColorRgba rgba, float lineWidth) {
        if (line == null) {
            return;
        }
        if (rgba == null) {
            return;
        }

        if (lineWidth <= 0f) {
            lineWidth = this.lineWidth;
        }

        JniD3ShaderNodeVO vo = new JniD3ShaderNodeVO();
        vo.setFinalMatrix(SceneRenderer.matrixState.getFinalMatrix());
        vo.setPosition(line.toFloatArray());
        vo.setColor(rgba.toArray());
        vo.setWidth(lineWidth);
        vo.setNodeSize(2);

        JniD3ShaderFactory.drawDotLine(vo);
    }

    public void drawDotLine(List<LineSegment> nodes, ColorRgba rgba) {
        this.drawDotLineWidth(nodes, rgba, lineWidth);
    }

    /**
     * Same flow as drawLineWidth but sent to drawDotLine, so the only difference is the dotted
     * shader.
     */
    public void drawDotLineWidth(List<LineSegment> nodes, ColorRgba rgba, float lineWidth) {
        if (lineWidth <= 0f) {
            lineWidth = this.lineWidth;
        }

        int nodeCount = nodes.size() * 2;

        JniD3ShaderNodeVO vo = new JniD3ShaderNodeVO();
        vo.setFinalMatrix(SceneRenderer.matrixState.getFinalMatrix());
        vo.setPosition(toPositionArray(nodes));
        vo.setColor(rgba.toArray());
        vo.setWidth(lineWidth);
        vo.setNodeSize(nodeCount);

        JniD3ShaderFactory.drawDotLine(vo);
    }

    /**
     * Builds a four-corner strip rising from the to-from baseline and draws it textured; any null
     * argument makes it draw nothing.
     */
    public void drawTexQuad(Point3D from, Point3D to, float height, TextTexture texture, ColorRgba baseColor) {
        if (from == null) {
            return;
        }
        if (to == null) {
            return;
        }
        if (baseColor == null) {
            return;
        }
        if (texture == null) {
            return;
        }

        // Twelve floats for four corners; every entry is assigned below.
        float[] vertices = new float[]{-1f, -1f, 0f,
                1f, -1f, 0f, -1f, 1f, 0f,
                1f, 1f, 0f};

        float toX = to.getX();
        float toY = to.getY();
        float toZ = to.getZ();
        float fromX = from.getX();
        float fromY = from.getY();
        float fromZ = from.getZ();
        // Corners go to, from, to raised by height, then from raised by height. height is added to y,
        // so it sets the quad's height.
        vertices[0] = toX;
        vertices[1] = toY;
        vertices[2] = toZ;
        vertices[3] = fromX;
        vertices[4] = fromY;
        vertices[5] = fromZ;
        vertices[6] = toX;
        vertices[7] = toY + height;
        vertices[8] = toZ;
        vertices[9] = fromX;
        vertices[10] = fromY + height;
        vertices[11] = fromZ;

        // The node count is taken from the helper's triangle list length rather than fixed, so it
        // follows however many vertices that conversion returns.
        vertices = GeometryHelper.getInstance().toTriangleList(vertices);
        int nodeCount = vertices.length / 3;

        JniD3ShaderTexSimpleVO vo = new JniD3ShaderTexSimpleVO();
        vo.setFinalMatrix(SceneRenderer.matrixState.getFinalMatrix());
        vo.setPosition(vertices);
        vo.setColor(baseColor.toArray());
        // Twelve floats, i.e. six u,v pairs; the same table is used by drawTexWall.
        vo.setTexture(new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 1.0f,
                1.0f, 0.0f});
        vo.setTextureId(texture.getTextureId());
        vo.setNodeSize(nodeCount);

        JniD3ShaderFactory.drawTex(vo);
    }

    /**
     * Same strip as drawTexQuad with the corners ordered from, to, raised from, raised to,
     * followed by an outline in the same color.
     */
    public void drawTexWall(Point3D from, Point3D to, float height, TextTexture texture, ColorRgba baseColor) {
        if (from == null) {
            return;
        }
        if (to == null) {
            return;
        }
        if (baseColor == null) {
            return;
        }
        if (texture == null) {
            return;
        }

        float[] vertices = new float[]{-1f, -1f, 0f,
                1f, -1f, 0f, -1f, 1f, 0f,
                1f, 1f, 0f};

        float fromX = from.getX();
        float fromY = from.getY();
        float fromZ = from.getZ();
        float toX = to.getX();
        float toY = to.getY();
        float toZ = to.getZ();
        vertices[0] = fromX;
        vertices[1] = fromY;
        vertices[2] = fromZ;
        vertices[3] = toX;
        vertices[4] = toY;
        vertices[5] = toZ;
        vertices[6] = fromX;
        vertices[7] = fromY + height;
        vertices[8] = fromZ;
        vertices[9] = toX;
        vertices[10] = toY + height;
        vertices[11] = toZ;

        vertices = GeometryHelper.getInstance().toTriangleList(vertices);
        int nodeCount = vertices.length / 3;

        JniD3ShaderTexSimpleVO vo = new JniD3ShaderTexSimpleVO();
        vo.setFinalMatrix(SceneRenderer.matrixState.getFinalMatrix());
        vo.setPosition(vertices);
        vo.setColor(baseColor.toArray());
        vo.setTexture(new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 1.0f,
                1.0f, 0.0f});
        vo.setTextureId(texture.getTextureId());
        vo.setNodeSize(nodeCount);

        JniD3ShaderFactory.drawTex(vo);

        // Outline of the textured quad
        List<LineSegment> lines = new ArrayList<>();
        // Closes the outline: from up to raised-from, across to raised-to, down to to0, and back
        // along the base from from to to0.
        Point3D from1 = new Point3D(fromX, fromY + height, fromZ);
        LineSegment line = new LineSegment(from, from1);
        lines.add(line);
        Point3D to1 = new Point3D(toX, toY + height, toZ);
        line = new LineSegment(from1, to1);
        lines.add(line);
        Point3D to0 = new Point3D(toX, toY, toZ);
        line = new LineSegment(to1, to0);
        lines.add(line);
        line = new LineSegment(from, to0);
        lines.add(line);

        // Outline uses the default lineWidth since drawLine passes it through.
        drawLine(lines, baseColor);
    }

    public void drawTexEdge(LineSegment line, ColorRgba color, TextTexture texture) {
        if (line == null) {
            return;
        }
        if (color == null) {
            return;
        }
        if (texture == null) {
            return;
        }

        // stepX is both the strip height and a third of its length: the end point lies 3 * stepX
        // along the segment from its start, so the strip is three times as long as it is high.
        float stepX = RulerManager.getInstance().toUnits(15f);
        AcsVector3f endPoint = GeometryHelper.getInstance().getPointAtDistanceOnSegment(line, 3f * stepX);
        drawTexWall(line.getStart(), new Point3D(endPoint), stepX, texture, color);

        // Redraws the same four corners through drawTexQuad, which orders them starting from the
        // end point instead of the segment start.
        drawTexQuad(line.getStart(), new Point3D(endPoint), stepX, texture, color);
    }
}
