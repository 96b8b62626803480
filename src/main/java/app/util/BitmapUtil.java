/*
 * Bundles stateless bitmap helpers behind a singleton: copying, scaling, rotating and resizing
 * through Matrix transforms, rendering text into a bitmap, loading from files or URLs, and writing
 * PNG or JPEG data to memory, Base64 or disk. Every method returns null, or does nothing, when
 * given a null object argument. I/O failures are passed to ErrorReporter and become null rather
 * than being thrown. File paths go through GeometryHelper.normalizeSeparators, except in
 * saveBitmap, which builds its path from StoragePaths.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Base64;

import app.error.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtil
{
	private static BitmapUtil INSTANCE = new BitmapUtil();	
	
	private BitmapUtil()
	{
		
	}
	
	private void closeInputStream(InputStream input)
	{
		if (input != null)
		{
			try
			{
				input.close();
			} catch (IOException e)
			{
				ErrorReporter.getInstance().report(e);
			}
		}
	}
	
	private void closeOutputStream(OutputStream output)
	{
		if (output != null)
		{
			try
			{
				output.close();
			} catch (IOException e)
			{
				ErrorReporter.getInstance().report(e);
			}
		}
	}
	
	public static BitmapUtil getInstance()
	{
		return BitmapUtil.INSTANCE;
	}
	
	public Bitmap copy(Bitmap src)
	{
		if (src == null)
			return null;
		
		Bitmap.Config config = src.getConfig();
		// Passing true makes the copy mutable, so it can be drawn on while the source stays
		// unchanged.
		Bitmap result = src.copy(config, true);
		return result;
	}
	
	public Bitmap scale(Bitmap bitmap, float sizeLimit)
	{
		if (bitmap == null)
			return null;
			
		float byteCount = (float)bitmap.getByteCount();
		// A bitmap already within the limit is returned itself, not a copy, so callers must not
		// assume the result is a new object.
		if (byteCount <= sizeLimit)
			return bitmap;
		
		// Byte count grows with the area, so each side is scaled by the square root of the ratio:
		// 4,000,000 bytes against a limit of 1,000,000 gives a scale of 0.5, which halves width
		// and height and leaves about a quarter of the bytes.
		float scale = (float)Math.sqrt(sizeLimit / byteCount);				
		float w = (float)bitmap.getWidth();
		float h = (float)bitmap.getHeight();
		
		Matrix matrix = new Matrix();		
		matrix.postScale(scale, scale);		
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, (int)w, (int)h, matrix, true);
		return result;
	}
	
	public Bitmap createTextBitmap(String text, int color, boolean transparent, boolean bold)
	{
		if (text == null)
			return null;		
		
		StringUtils2 utils = StringUtils2.getInstance();
		// Allows 60 pixels per display-width unit reported by StringUtils2, matching the 60 pixel
		// text size and the fixed 60 pixel height below.
		int width = (int)(60 * utils.getDisplayWidth(text));
		
		// A non-positive width cannot be passed to Bitmap.createBitmap, so null is returned
		// instead.
		if (width <= 0)
			return null;
		
		int height = 60;
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		Bitmap result = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(result);
		
		// Transparent mode clears every pixel to fully transparent; otherwise the background is
		// opaque white.
		if (transparent)		
			canvas.drawARGB(0, 0, 0, 0);
		else
			canvas.drawColor(Color.WHITE);
				
		Paint paint = new Paint();				
		Typeface typeFace = Typeface.create("黑体", Typeface.NORMAL);
		
		if (bold)
			typeFace = Typeface.create("黑体", Typeface.BOLD);
		
		paint.setColor(color);			
		paint.setTypeface(typeFace);
		
		paint.setTextSize(60);
	    paint.setTextAlign(Paint.Align.CENTER);			    
	    // Center alignment makes x the horizontal middle of the text, and the baseline sits 5
	    // pixels above the bottom edge; for a width of 120 the text is centred at x = 60 with its
	    // baseline at y = 55.
	    canvas.drawText(text, width / 2, height - 5, paint);	    
	    
		return result;
	}
	
	public Bitmap loadFileBitmap(String filePath)
	{
		if (filePath == null)
			return null;
		
		FileInputStream input = null;
		
		try
		{
			filePath = GeometryHelper.getInstance().normalizeSeparators(filePath);
			File file = new File(filePath);
			if (!file.exists())
				return null;
						
			input = new FileInputStream(filePath);
			Bitmap result = BitmapFactory.decodeStream(input);
			return result;
		} catch (Exception e)
		{								
			ErrorReporter.getInstance().report(e);
			return null;
		} finally
		{
			closeInputStream(input);
		}
	}
	
	public Bitmap loadUrlBitmap(String urlString)
	{
		if (urlString == null)
			return null;
		
		InputStream urlStream = null;
		
		try
		{
			URL url = new URL(urlString);
			// Opens a network connection on the calling thread; on the Android main thread this
			// throws, which is reported and gives null.
			urlStream = url.openStream();
			Bitmap result = BitmapFactory.decodeStream(urlStream);
			return result;
		} catch (Exception e)
		{										
			ErrorReporter.getInstance().report(e);
			return null;
		} finally
		{
			closeInputStream(urlStream);
		}
	}
	
	public Bitmap rotate(Bitmap src, float angle)
	{
		if (src == null)
			return null;
		
		int w = src.getWidth();
		int h = src.getHeight();
		Matrix matrix = new Matrix();			
		matrix.setRotate(angle);       
		// The matrix rotates about the origin and createBitmap sizes the output to the rotated
		// bounds, so a 90 degree turn of a 200x100 bitmap gives 100x200.
		Bitmap result = Bitmap.createBitmap(src, 0, 0, w, h, matrix, false);	 				
		result.equals(src);
		return result;        
	}
	
	public String saveBitmap(Activity activity, Bitmap bitmap)
	{
		if (activity == null)
			return null;
		
		if (bitmap == null)
			return null;
	    
        FileOutputStream output = null;
        
        try
        {
        	// The file name is a timestamp down to milliseconds with a .png suffix, placed in the
        	// camera directory from StoragePaths.
        	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssS");
			Date date = new Date();
			String fileName = format.format(date) + ".png";			

			String path = StoragePaths.getInstance().getCameraDirectory() + "/" + fileName;			
			File file = new File(path);
			
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			
			if (!file.exists())
				file.createNewFile();
				
			output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);				
			// Asks the media scanner to index the new file so media apps can see it; the
			// completion callback is empty, so the path is returned without waiting for the scan.
			MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener()
			{
				public void onScanCompleted(String path, Uri uri)
				{							
					
				}
			});							
			
			return path;
        } catch (Exception e)
        {
        	ErrorReporter.getInstance().report(e);
        	return null;
        } finally
        {
			closeOutputStream(output);			 
        }       
	}
	
	public Bitmap resize(Bitmap src, int width, int height)
	{
		if (src == null)
			return null;
		
		int srcHeight = src.getHeight();
        int srcWidth = src.getWidth();        

        Matrix matrix = new Matrix();
        // Independent x and y factors stretch the bitmap to exactly width by height, so 200x100
        // resized to 100x100 uses factors 0.5 and 1.0 and does not keep the aspect ratio.
        matrix.postScale(width / (float)srcWidth, height / (float)srcHeight);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, false);

        // The source is recycled here unless it is returned as the result, so the caller must
        // only use the returned bitmap afterwards.
        if (result != src && !src.isRecycled())
        	src.recycle();
        
		return result;
	}
	
	public byte[] toPngBytes(Bitmap bmp)
	{
		if (bmp == null)
			return null;
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] result = stream.toByteArray();		
		return result;
	}
	
	public String toBase64(Bitmap bmp)
	{
		if (bmp == null)
			return null;
		
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] result = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(result, Base64.DEFAULT);            
	}
	
	public void saveJpeg(Bitmap bmp, String filePath)
	{
		if (bmp == null)
			return;
		
		if (filePath == null)
			return;
		
		OutputStream stream = null;
		
		try
		{
			String normalPath = GeometryHelper.getInstance().normalizeSeparators(filePath);
	        File file = new File(normalPath);
	        
	        // Parent directories are created only when the file itself is missing; an existing
	        // file is overwritten by the stream below.
	        if (!file.exists())
	        	file.getParentFile().mkdirs();
	        
	        stream = new FileOutputStream(normalPath);
	        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	        stream.flush();
		} catch (Exception e)
		{
			ErrorReporter.getInstance().report(e);
		} finally
		{
			closeOutputStream(stream);
		}		
	}
}
