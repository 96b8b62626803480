/*
 * Scales an image file down to fit inside a target box, keeps its aspect ratio, and writes it in
 * the format named by the source path's extension. Null paths and non-positive sizes return
 * without writing anything. An unreadable source or a format with no writer throws IOException.
 * Sources already inside the box keep their own size. One shared instance is returned by
 * getInstance, and setInstance can replace it.
 */
package com.m2m.iss.ccp.components.util.common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * <br/>圖片處理工具類
 *
 */
public class CcfImageUO
{
    /** 單例物件 */
    private static CcfImageUO instance = new CcfImageUO();

    /**
     * 建構子
     */
    private CcfImageUO()
    {
        //Nothing to do
    }

    /**
     * 單例模式
     * @return CcfImageUO
     */
    public static CcfImageUO getInstance()
    {
        return instance;
    }

    /**單例模式
     * 
     * @param instance instance
     */
    public static void setInstance(CcfImageUO instance)
    {
        // Replaces the object that every later getInstance call returns.
        CcfImageUO.instance = instance;
    }

    /**
     * 圖片縮放
     *
     * @param sourceFilePath 來源圖檔路徑
     * @param targetFilePath 目的圖檔路徑
     * @param targetWidth 目的圖片寬度
     * @param targetHeight 目的圖片高度
     * @param quality 圖檔品質(未使用)
     * @throws IOException 非預期錯誤
     */
    public void zipImage(String sourceFilePath, String targetFilePath, int targetWidth, int targetHeight, float quality)
            throws IOException {

        if (sourceFilePath == null) { // 判斷來源圖檔路徑是否存在
            return;
        }

        if (targetFilePath == null) { // 判斷目的圖檔路徑是否存在
            return;
        }

        if (targetWidth <= 0) { // 縮放後寬度非正數, 驗證錯誤
            return;
        }

        if (targetHeight <= 0) { // 縮放後高度非正數,驗證錯誤
            return;
        }

        File sourceFile = new File(sourceFilePath);
        File targetFile = new File(targetFilePath);
        // ImageIO.read returns null when no registered reader recognizes the file.
        Image sourceImage = ImageIO.read(sourceFile);
        if (sourceImage == null) { // 無法辨識的圖檔格式
            throw new IOException("Unsupported image format: " + sourceFilePath);
        }
        
        float sourceWidth = sourceImage.getWidth(null);
        float sourceHeight = sourceImage.getHeight(null);
        
        // A ratio above 1 means the source is larger than the box on that side, and the larger
        // ratio sets the scale; a source of 800x400 into 200x200 gives ratios 4 and 2, so the
        // output is 200x100.
        float ratioWidth = sourceWidth / targetWidth;
        float ratioHeight = sourceHeight / targetHeight;
        
        if (ratioWidth >= ratioHeight && ratioWidth > 1.0F) {
            // 依寬度比例縮小，高度等比例調整
            sourceHeight /= ratioWidth;
            targetHeight = (int) sourceHeight;
        } else if (ratioHeight >= ratioWidth && ratioHeight > 1.0F) {
            // 依高度比例縮小，寬度等比例調整
            targetWidth = (int) (sourceWidth / ratioHeight);
        } else {
            // 不放大，沿用來源圖片尺寸
            targetWidth = (int) sourceWidth;
            targetHeight = (int) sourceHeight;
        }
        // The text after the last dot is compared case-sensitively, so only a lowercase png gets
        // an alpha channel; a path with no dot uses the whole path as the format name.
        String extension = sourceFilePath.substring(sourceFilePath.lastIndexOf(".") + 1,
                sourceFilePath.length());
        BufferedImage bufferedImage = null;
        if (extension.equals("png")) {
            bufferedImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
        } else {
            bufferedImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);  
        }
        Graphics2D graphicsRenderer = bufferedImage.createGraphics();
        graphicsRenderer.setBackground(new Color(255, 255, 255));
        graphicsRenderer.setColor(new Color(255, 255, 255));
        // Opaque white is painted first, so areas that the scaled source leaves uncovered or
        // transparent come out white.
        graphicsRenderer.fillRect(0, 0, targetWidth, targetHeight);
        graphicsRenderer.drawImage(sourceImage.getScaledInstance(targetWidth, targetHeight,
                Image.SCALE_SMOOTH), 0, 0, null);
        // ImageIO.write returns false when no writer exists for the format name.
        if (!ImageIO.write(bufferedImage, extension, targetFile)) {
            throw new IOException("No image writer for format: " + extension);
        }
    }
}
