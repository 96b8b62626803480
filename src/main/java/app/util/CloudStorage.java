/*
 * Reads, writes and lists objects in OSS buckets, mostly one fixed default bucket, using temporary
 * STS credentials. Each operation builds a fresh OSSClient through createClient, which needs the
 * activity from setActivity and a key from getStsKey. That key is fetched over HTTP and reused
 * until its duration in seconds has passed. getObjectSafe and putBytes retry a failing call once
 * and let a second failure propagate. The bitmap, string and listing readers catch and report
 * errors, returning null or the keys collected so far.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.overlay2.JsonHttpClient;
import app.floorplan.DrawConstants;
import app.error.AcsException;
import app.error.ErrorCode;
import app.error.ErrorReporter;

import com.jalbevik.acs.common.vo.load.AcsAliStsKeyVO;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

/// Simple interface to the Aliyun OSS cloud storage. Short term storage access
/// keys are fetched from an HTTP endpoint and cached until they expire.
public class CloudStorage
{
	private static CloudStorage INSTANCE = new CloudStorage();
	private Activity activity = null;
	/**
	 * Holds the cached STS key and the time its fetch began, in milliseconds; the time is -1 until
	 * the first fetch.
	 */
	private AcsAliStsKeyVO stsKey = null;
	private long stsKeyTime = -1;

	private CloudStorage()
	{
	}
	
	private void closeStream(InputStream input)
	{
		if (input != null)
		{
			try
			{
				input.close();
			} catch (Exception e)
			{
				ErrorReporter.getInstance().report(e);
			}
		}
	}		

	/// Returns the globally shared cloud storage instance.
	public static CloudStorage getInstance()
	{
		return CloudStorage.INSTANCE;
	}

	/**
	 * A new client is built on every call so it always carries the credentials of the current key;
	 * null means no activity is set or no key could be fetched.
	 */
	private OSSClient createClient()
	{
		if (activity == null)
			return null;

		AcsAliStsKeyVO vo = getStsKey();
		if (vo == null)
			return null;

		String endpoint = vo.getEndpoint();
		String keyId = vo.getKeyId();
		String keySecret = vo.getKeySecret();
		String securityToken = vo.getSecurityToken();
		OSSStsTokenCredentialProvider credentials = new OSSStsTokenCredentialProvider(keyId, keySecret, securityToken);
		return new OSSClient(activity.getApplicationContext(), endpoint, credentials);
	}

	/**
	 * A null key, including one whose fetch gave no response, is fetched again on the next call.
	 * Age is counted in whole seconds from the start of the fetch: with a duration of 900, a key
	 * is reused at 899.9 seconds and refetched at 900.
	 */
	private AcsAliStsKeyVO getStsKey()
	{
		if (stsKey == null)
		{
			stsKeyTime = System.currentTimeMillis();
			stsKey = fetchStsKey();
			return stsKey;
		} else
		{
			// Check if the cached stsKey is still valid.
			long backTime = System.currentTimeMillis();
			long diff = (backTime - stsKeyTime) / 1000;
			if (diff >= stsKey.getDuration())
			{
				stsKeyTime = System.currentTimeMillis();
				stsKey = fetchStsKey();
				return stsKey;
			} else
				return stsKey;
		}
	}

	/**
	 * A missing HTTP response yields null, but a response without a JSON value throws
	 * AcsException, which SneakyThrows lets escape unchecked to the callers.
	 */
	@SneakyThrows
	private AcsAliStsKeyVO fetchStsKey()
	{
		JsonHttpClient client = new JsonHttpClient("https://m.cloudhost.example/p/AliYun_getStsKey.action");
		JsonHttpClient.JsonResponse jsonResponse = client.execute();
		if (jsonResponse == null)
			return null;

		JSONObject jsonKey = (JSONObject)jsonResponse.getValue();
		if (jsonKey == null)
			throw new AcsException(ErrorCode.ERROR_ACS_INTERNAL);

		return new AcsAliStsKeyVO(jsonKey);
	}

	@SneakyThrows
	private GetObjectResult fetchObject(String bucketName, String objectKey)
	{
		if (bucketName == null)
			return null;

		if (objectKey == null)
			return null;

		GetObjectRequest request = new GetObjectRequest(bucketName, objectKey);
		OSSClient client = createClient();
		if (client == null)
			return null;
		GetObjectResult result = client.getObject(request);
		return result;
	}

	/**
	 * Upload the locallly available data to Aliyun.
	 */
	@SneakyThrows
	private void putObject(String bucketName, String objectKey, byte[] bytes)
	{
		// Returns quietly without an activity; createClient repeats this check and also covers a
		// missing key.
		if (activity == null)
			return;

		PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, bytes);
		OSSClient client = createClient();
		if (client == null)
			return;
		client.putObject(request);
	}

	public List<String> listObjects(String key)
	{
		List<String> keys = new ArrayList<String>();
		if (key == null)
			return keys;

		try
		{
			OSSClient client = createClient();
			if (client == null)
				return keys;

			// Null marker for the first page. Each later page starts from the marker returned by
			// the previous one, 200 entries per request, until isTruncated() is false.
			String nextMarker = null;
			ListObjectsResult result;
			do
			{
				ListObjectsRequest request = new ListObjectsRequest("example-3d");
				request.setMarker(nextMarker);
				request.setMaxKeys(200);
				request.setPrefix(key);
				result = client.listObjects(request);
				for (OSSObjectSummary element : result.getObjectSummaries())
					keys.add(element.getKey());				
				nextMarker = result.getNextMarker();
			} while (result.isTruncated());
		} catch (Exception e)
		{
			// On failure, the keys gathered from pages already read are still returned.
			ErrorReporter.getInstance().report(e);
		}
		return keys;
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/** Downloads the given object from OSS. */
	public GetObjectResult getObject(String objectKey)
	{
		return getObjectSafe("example-3d", objectKey);
	}

	/**
	 * A failure is retried once with the same arguments, and an exception from the retry is not
	 * caught, so it reaches the caller. A null result, caused by a missing argument, activity or
	 * key, is returned without a retry.
	 */
	public GetObjectResult getObjectSafe(String bucketName, String objectKey)
	{
		try
		{
			return fetchObject(bucketName, objectKey);
		} catch (Exception e)
		{
			return fetchObject(bucketName, objectKey);
		}
	}

	public Bitmap getBitmap(String objectKey)
	{
		return getBitmap("example-3d", objectKey);
	}

	public Bitmap getBitmap(String bucketName, String objectKey)
	{
		InputStream input = null;
		try
		{
			GetObjectResult object = getObjectSafe(bucketName, objectKey);
			if (object == null)
				return null;
			
			input = object.getObjectContent();
			Bitmap result = BitmapFactory.decodeStream(input);
			return result;
		} catch (Exception e)
		{
			ErrorReporter.getInstance().report(e);
			return null;
		} finally
		{
			closeStream(input);
		}
	}

	public String getString(String objectKey)
	{
		return getString("example-3d", objectKey);
	}

	public String getString(String bucketName, String objectKey)
	{
		InputStream input = null;
		try
		{
			GetObjectResult object = getObjectSafe(bucketName, objectKey);
			if (object == null)
				return null;
			
			input = object.getObjectContent();

			// Uses the platform default charset, the same encoding that text.getBytes() uses in
			// putString.
			InputStreamReader input2 = new InputStreamReader(input);
			BufferedReader input3 = new BufferedReader(input2);
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = input3.readLine()) != null)
			{
				result.append(line);
				// Unlike AssetStore.getString, every line, the last one included, is followed by
				// DrawConstants.NEW_LINE.
				result.append(DrawConstants.NEW_LINE);
			}
			return result.toString();
		} catch (Exception e)
		{
			ErrorReporter.getInstance().report(e);
			return null;
		} finally
		{
			closeStream(input);
		}
	}

	public void putBitmap(String objectKey, Bitmap bitmap)
	{
		// toPngBytes gives null for a null bitmap, and that null is passed on to the upload.
		byte[] bytes = BitmapUtil.getInstance().toPngBytes(bitmap);
		putBytes("example-3d", objectKey, bytes);
	}

	public void putString(String objectKey, String text)
	{
		if (text == null)
			return;

		putBytes("example-3d", objectKey, text.getBytes());
	}

	/**
	 * Retries the upload once on failure; a second failure is thrown to the caller.
	 */
	public void putBytes(String bucketName, String objectKey, byte[] bytes)
	{
		try
		{
			putObject(bucketName, objectKey, bytes);
		} catch (Exception e)
		{
			putObject(bucketName, objectKey, bytes);
		}
	}
}
