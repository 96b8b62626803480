package app.crop;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import app.acs.webview.SceneRenderer;
import app.floorplan.NamedImage;

/**
 * Holds a {@link NamedImage} and the GL texture uploaded from its bitmap.
 * The upload happens on the first {@link #getTextureId()} call.
 */
public class TextureHolder {
    private NamedImage image = null;

    /**
     * An array because GLES20 gen and delete write their ids into an int[]. 0 means no texture.
     */
    private int[] glTexture = new int[]{0};

    /**
     * Reset by deleteTexture, so the next getTextureId uploads again.
     */
    private boolean uploaded = false;
    public TextureHolder(String id, Bitmap bitmap) {
        image = new NamedImage(id, bitmap);
    }

    public TextureHolder(NamedImage image) {
        this.image = image;
    }

    /**
     * Issues GL calls, so it needs a current GL context. Any previous texture is deleted first, so
     * repeated uploads do not leave textures behind.
     */
    private void uploadToGpu() {
        int[] mTextureId = this.glTexture;
        if (mTextureId[0] != 0) {
            GLES20.glDeleteTextures(1, mTextureId, 0);
            mTextureId[0] = 0;
        }

        // Generate a new texture.
        GLES20.glGenTextures(1, mTextureId, 0);

        // Bind the texture to the target texture and set the parameters.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds on texture unit 0 before setting filters, because the parameters apply to the
        // bound texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Uploads mip level 0 only, which suits the linear, non-mipmap filters set above.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, getBitmap(), 0);

    }
    /**
     * Returns the GL texture id, uploading the bitmap first if it has not
     * been uploaded since creation or the last {@link #deleteTexture()};
     * 0 if there is no bitmap.
     */
    public synchronized int getTextureId() {
        // With no bitmap nothing is uploaded and the flag stays unset.
        if(getBitmap() == null) {
            return 0;
        }
        if(!uploaded) {
            uploadToGpu();
            uploaded = true;
        }
        return glTexture[0];
    }

    /**
     * Hands the current texture id (if any) to {@link SceneRenderer} and
     * forgets it locally, so the next {@link #getTextureId()} call uploads
     * the bitmap again.
     */
    public synchronized void deleteTexture() {
        // No GL call is made here. The id goes to SceneRenderer instead of glDeleteTextures.
        int textureId = glTexture[0];
        if(textureId != 0) {
            // Release the texture we created.
            SceneRenderer.deleteTextureLater(textureId);
            glTexture[0] = 0;
        }
        uploaded = false;
    }

    /** Frees the GL texture and the underlying {@link NamedImage}. */
    public void release() {
        // The texture is handed over before the image is released.
        deleteTexture();
        if(image != null) image.recycle();
    }


    /** @return the bitmap of the underlying image, or null if there is none. */
    public Bitmap getBitmap() {
        if(image == null) return null;
        return image.getBitmap();
    }

    public String getName() {
        if(image == null) return null;
        return image.getName();
    }

    /** Replaces the bitmap of the underlying image. */
    public void setBitmap(Bitmap bitmap) {
        // The uploaded flag is not cleared here. A new bitmap reaches the GPU only after
        // deleteTexture.
        if(image == null) return;
        image.setBitmap(bitmap);
    }
}
