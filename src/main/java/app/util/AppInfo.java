package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.overlay2.MainOverlayActivity;
import app.error.ErrorReporter;

/// Essential state of the application. In here we store references to things like
/// the main activity. This is a singleton class.
public class AppInfo
{
	/**
	 * Eager singleton. getClient returns null until setClient has been called.
	 */
	private static AppInfo INSTANCE = new AppInfo();
	private MainOverlayActivity client = null;

	private AppInfo()
	{
	}
	
	public static AppInfo getInstance()
	{
		return AppInfo.INSTANCE;
	}

	public MainOverlayActivity getClient()
	{
		return client;
	}	
	
	public String getVersionName(Context context)
	{
		if (context == null)
			return null;

		try
		{
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			// Flags 0 request only basic package data, which already holds versionName.
			int infoFlags = 0;
			PackageInfo packageInfo = pm.getPackageInfo(packageName, infoFlags);
			return packageInfo.versionName;
		} catch (Exception e)
		{
			ErrorReporter.getInstance().report(e);
			// Null is returned both for a null context and for a failed lookup.
			return null;
		}
	}

	public void setClient(MainOverlayActivity client)
	{
		this.client = client;
	}	
}
