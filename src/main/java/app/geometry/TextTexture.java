package app.geometry;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.floorplan.ColorRgba;
import app.util.GeometryHelper;

/**
 * Text label as a GL texture: the text is drawn into a bitmap (GeometryHelper.createTextBitmap)
 * and uploaded on the first getTextureId after a change, which must run on the GL thread. Used
 * for the lengths, names and areas on the 2D plan and the dimension labels in 3D.
 */
public class TextTexture {

    /** Bitmap height of the text in pixels. */
    private static final int TEXT_SIZE = 32;

    private String text = null;
    private int color = Color.BLACK;
    /** True for a transparent background, false for a white one. */
    private boolean transparent = true;
    private boolean visible = true;

    /** 0 means no texture is held. */
    private int[] textureIds = {0};
    private boolean uploaded = false;

    public TextTexture(String text, int color, boolean transparent) {
        this.text = text;
        this.color = color;
        this.transparent = transparent;
    }

    public TextTexture(String text, ColorRgba color, boolean transparent) {
        this(text, Color.argb(Math.round(color.getAlpha() * 255), Math.round(color.getRed() * 255),
                Math.round(color.getGreen() * 255), Math.round(color.getBlue() * 255)), transparent);
    }

    public synchronized String getText() {
        return text;
    }

    /**
     * A different text is drawn again at the next getTextureId.
     */
    public synchronized void setText(String text) {
        if (text == null ? this.text == null : text.equals(this.text)) {
            return;
        }
        this.text = text;
        this.uploaded = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Uploads the text bitmap when it is not uploaded yet. Returns 0 while there is no text.
     */
    public synchronized int getTextureId() {
        if (text == null) {
            return 0;
        }
        if (!uploaded) {
            Bitmap bitmap = GeometryHelper.getInstance().createTextBitmap(text, color, TEXT_SIZE,
                    transparent ? Color.TRANSPARENT : Color.WHITE);
            upload(textureIds, bitmap);
            bitmap.recycle();
            uploaded = true;
        }
        return textureIds[0];
    }

    /**
     * Uploads the bitmap into textureIds[0], made first when it is 0, with linear filtering and
     * clamped edges: LINEAR without mipmaps plus CLAMP_TO_EDGE is what OpenGL ES 2.0 requires for
     * non-power-of-two textures to be complete. Runs on the GL thread.
     */
    static void upload(int[] textureIds, Bitmap bitmap) {
        if (textureIds[0] == 0) {
            GLES20.glGenTextures(1, textureIds, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Deletes the texture; the next getTextureId uploads the text again.
     */
    public synchronized void releaseTexture() {
        if (textureIds[0] != 0) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds[0] = 0;
        }
        uploaded = false;
    }
}
