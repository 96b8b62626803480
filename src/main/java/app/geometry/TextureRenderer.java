package app.geometry;

import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderTextureVO;

import app.display.DisplayConfig;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.util.GeometryHelper;

/**
 * Draws a TextTexture as a quad on the 2D plan, centred on the middle of the segment from start
 * to end. drawLabel lays the text along the segment, beside it; drawLabelColored lays it level.
 */
public class TextureRenderer {

    /** Texture coordinates of the six vertices that toTriangleList makes from the quad. */
    private static final float[] TEX_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};

    private Point3D start = null;
    private Point3D end = null;

    public TextureRenderer(Point3D start, Point3D end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Width of a label of the given height, with the character widths of
     * GeometryHelper.createTextBitmap: the text is cut or padded to 6 characters, a character
     * above 255 is as wide as the height and any other half of it.
     */
    public static float textWidth(float height, String text) {
        if (text == null) {
            return 0;
        }
        final int maxChars = 6;
        String shown;
        if (text.length() > maxChars) {
            shown = text.substring(0, maxChars);
        } else {
            int i = (maxChars - text.length() / 2) / 2;
            shown = "      ".substring(0, i) + text + "      ".substring(0, i);
        }
        float width = 0;
        for (int i = 0; i < shown.length(); i++) {
            width += shown.charAt(i) > 255 ? height : height * 0.5f;
        }
        return width;
    }

    /**
     * Draws the label along the segment, its near edge offset from the segment on the left side
     * (seen with the text upright).
     *
     * @param height label height in plan units
     * @param offset distance of the label from the segment
     */
    public void drawLabel(float height, float offset, TextTexture texture) {
        if (start == null || end == null) {
            return;
        }
        Point3D a = start;
        Point3D b = end;
        // The text reads left to right, so the segment is taken from its left end.
        if (b.getX() < a.getX()) {
            a = end;
            b = start;
        }
        float dx = b.getX() - a.getX();
        float dy = b.getY() - a.getY();
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float ux = 1.0f;
        float uy = 0.0f;
        if (length > 0) {
            ux = dx / length;
            uy = dy / length;
        }
        float raise = offset + height * 0.5f;
        float cx = (a.getX() + b.getX()) * 0.5f - uy * raise;
        float cy = (a.getY() + b.getY()) * 0.5f + ux * raise;
        drawQuad(cx, cy, a.getZ(), ux, uy, height, texture, ColorRgba.WHITE);
    }

    /**
     * Draws the label level, centred on the middle of the segment, with the given colour.
     */
    public void drawLabelColored(ColorRgba color, float height, TextTexture texture) {
        if (start == null || end == null || color == null) {
            return;
        }
        float cx = (start.getX() + end.getX()) * 0.5f;
        float cy = (start.getY() + end.getY()) * 0.5f;
        drawQuad(cx, cy, start.getZ(), 1.0f, 0.0f, height, texture, color);
    }

    private void drawQuad(float cx, float cy, float z, float ux, float uy, float height,
                          TextTexture texture, ColorRgba color) {
        if (texture == null || !texture.isVisible() || height <= 0) {
            return;
        }
        float halfWidth = textWidth(height, texture.getText()) * 0.5f;
        float halfHeight = height * 0.5f;
        if (halfWidth <= 0) {
            return;
        }
        int textureId = texture.getTextureId();
        if (textureId == 0) {
            return;
        }
        // Along the text (u) and up the text (v = u turned a quarter to the left).
        float vx = -uy;
        float vy = ux;
        // Corners bottom-left, bottom-right, top-left, top-right, as the strip toTriangleList takes.
        float[] quad = {
                cx - ux * halfWidth - vx * halfHeight, cy - uy * halfWidth - vy * halfHeight, z,
                cx + ux * halfWidth - vx * halfHeight, cy + uy * halfWidth - vy * halfHeight, z,
                cx - ux * halfWidth + vx * halfHeight, cy - uy * halfWidth + vy * halfHeight, z,
                cx + ux * halfWidth + vx * halfHeight, cy + uy * halfWidth + vy * halfHeight, z};
        float[] positions = GeometryHelper.getInstance().toTriangleList(quad);

        JniD2ShaderTextureVO vo = new JniD2ShaderTextureVO();
        vo.setFinalMatrix(DisplayConfig.matrix.get());
        vo.setPosition(positions);
        vo.setColor(color.toArray());
        vo.setTexture(TEX_COORDS);
        vo.setTextureId(textureId);
        vo.setNodeSize(positions.length / 3);
        JniD2ShaderFactory.drawTexture(vo);
    }
}
