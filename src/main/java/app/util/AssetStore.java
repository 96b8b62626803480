/*
 * Reads bundled application assets through the asset manager of the activity registered with
 * setAppActivity. That call must come first, because every read dereferences that activity. Each
 * path is first passed through GeometryHelper.normalizeSeparators. Read failures are reported to
 * ErrorReporter and turned into a null result rather than thrown.
 */
package app.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.overlay2.MainOverlayActivity;
import app.error.ErrorReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/// Allows to load files from the application assets.
public class AssetStore
{
	private static AssetStore INSTANCE = new AssetStore();
	private MainOverlayActivity appActivity = null;
	
	/**
	 * Close failures are reported instead of thrown, so the finally block of a loader cannot
	 * replace the result it already computed.
	 */
	private void closeStream(InputStream input)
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
	
	private void closeReader(BufferedReader input)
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

	public static AssetStore getInstance()
	{
		return AssetStore.INSTANCE;
	}
	
	public AssetManager getAssets()
	{
		// Throws NullPointerException if no activity has been registered yet; unlike the loaders,
		// this accessor catches nothing.
		return appActivity.getResources().getAssets();
	}	
	
	public void setAppActivity(MainOverlayActivity appActivity)
	{
		this.appActivity = appActivity;
	}
	
	public List<String> listFiles(String path)
	{
		try
		{
			List<String> result = new ArrayList<String>();			
			String normalizedPath = GeometryHelper.getInstance().normalizeSeparators(path);
			String[] files = appActivity.getResources().getAssets().list(normalizedPath);																	
			// An empty list means the asset manager returned no listing, while a null return from
			// this method means the listing itself failed, so callers can tell the two cases
			// apart.
			if (files == null)
				return result;
						
			for (String file : files)
				result.add(file);
			
			return result;			
		} catch (Exception e)
		{				
			ErrorReporter.getInstance().report(e);
			return null;
		}		
	}
		
	public Bitmap getBitmap(String path)
	{
		if (path == null)
			return null;
		
		InputStream in = null;
		
		try
		{						
			String normalizedPath = GeometryHelper.getInstance().normalizeSeparators(path);
			in = appActivity.getResources().getAssets().open(normalizedPath);
			// decodeStream returns null for data it cannot decode, so a null result can mean
			// either a missing asset or an unreadable image.
			Bitmap result = BitmapFactory.decodeStream(in);
			return result;			
		} catch (Exception e)
		{								
			ErrorReporter.getInstance().report(e);
			return null;
		} finally
		{
			closeStream(in);
		}
	}

	public String getString(String path)
	{
		if (path == null)
			return null;
		
		BufferedReader reader = null;
		
		try
		{
			String normalizedPath = GeometryHelper.getInstance().normalizeSeparators(path);
			InputStream in = appActivity.getResources().getAssets().open(normalizedPath);
			StringBuilder buffer = new StringBuilder();
			
			// Asset text files are read as GBK; line breaks are dropped.
			reader = new BufferedReader(new InputStreamReader(in, "GBK"));
			
			String line;
			
			while ((line = reader.readLine()) != null)
			{				
				buffer.append(line);				
			}		
			
			String result = buffer.toString();
			return result;			
		} catch (Exception e)
		{								
			ErrorReporter.getInstance().report(e);
			return null;
		} finally
		{
			closeReader(reader);			 
		}
	}
}
