package stub;

import static stub.StubServer.ok;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * Stands in for Aliyun OSS, the cloud object store, and its STS key service
 * (https://m.cloudhost.example/p/AliYun_getStsKey.action): the part of the OSS REST protocol that
 * the OSS Android SDK (2.9.21) uses for getObject, putObject and listObjects (ListBucketResult,
 * paged with prefix, marker and max-keys), on the buckets example-3d and jiaxuan-app, whose objects
 * it keeps in memory; jiaxuan-app starts with UpdateManager's version file, holding the
 * versionName of src/main/AndroidManifest.xml. The STS answer names the endpoint http://192.0.2.1,
 * an address kept for documentation (RFC 5737) that only the proxy setting reaches; for an IP
 * endpoint the SDK writes the bucket first in the path, /bucket/key. Each request must carry a
 * security token issued here and not expired, with its key id.
 */
final class ObjectStore {
	static final String HOST = "192.0.2.1";
	private static final long DURATION = 3600;

	private static final class Blob {
		final byte[] bytes;
		final String type, etag;
		final Date modified = new Date();

		Blob(byte[] bytes, String type) throws Exception {
			this.bytes = bytes;
			this.type = type != null ? type : "application/octet-stream";
			etag = String.format("\"%032X\"", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		}
	}

	private final Map<String, TreeMap<String, Blob>> buckets = new HashMap<>();
	/** security token -> {key id, expiry in ms} */
	private final Map<String, Object[]> tokens = new HashMap<>();

	ObjectStore(StubServer server) throws Exception {
		buckets.put("example-3d", new TreeMap<>());
		buckets.put("jiaxuan-app", new TreeMap<>());
		// UpdateManager's version file, holding the app's own versionName: start-up finds no newer version
		Matcher version = Pattern.compile("android:versionName=\"([^\"]*)\"")
				.matcher(Files.readString(Paths.get("src/main/AndroidManifest.xml")));
		if (version.find())
			put("jiaxuan-app", "apk/JiaXuan.txt",
					new JSONObject().put("version", version.group(1)).toString().getBytes(StandardCharsets.UTF_8));
		server.json("https://m.cloudhost.example/p/AliYun_getStsKey.action", this::stsKey);
	}

	private synchronized JSONObject stsKey(StubServer.Call call) throws Exception {
		String keyId = "STS." + StubServer.hex(8), token = StubServer.hex(32);
		tokens.put(token, new Object[] {keyId, System.currentTimeMillis() + DURATION * 1000});
		return ok(new JSONObject().put("endpoint", "http://" + HOST).put("keyId", keyId)
				.put("keySecret", StubServer.hex(16)).put("securityToken", token).put("duration", DURATION));
	}

	/** Seeds an object; its content type comes from its name. */
	synchronized void put(String bucket, String key, byte[] bytes) throws Exception {
		buckets.get(bucket).put(key, new Blob(bytes, URLConnection.guessContentTypeFromName(key)));
	}

	/** Seeds the files below dir, if it exists, each under the name that rename gives its path below dir. */
	void seed(String bucket, Path dir, UnaryOperator<String> rename) throws Exception {
		if (!Files.isDirectory(dir))
			return;
		try (Stream<Path> walk = Files.walk(dir)) {
			for (Path file : walk.filter(Files::isRegularFile).collect(Collectors.toList()))
				put(bucket, rename.apply(dir.relativize(file).toString().replace(File.separatorChar, '/')), Files.readAllBytes(file));
		}
	}

	/** Removes every object under the prefix, as the design service does on delete. */
	synchronized void delete(String bucket, String prefix) {
		buckets.get(bucket).keySet().removeIf(key -> key.startsWith(prefix));
	}

	synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		int slash = path.indexOf('/', 1);
		String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
		String key = slash < 0 ? "" : path.substring(slash + 1);
		Object[] token = tokens.get(exchange.getRequestHeaders().getFirst("x-oss-security-token"));
		String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		exchange.getResponseHeaders().set("x-oss-request-id", StubServer.hex(12).toUpperCase());
		TreeMap<String, Blob> objects = buckets.get(bucket);
		String method = exchange.getRequestMethod();
		if (token == null || !auth.startsWith("OSS " + token[0] + ":"))
			error(exchange, 403, "InvalidAccessKeyId");
		else if ((long) token[1] < System.currentTimeMillis())
			error(exchange, 403, "SecurityTokenExpired");
		else if (objects == null)
			error(exchange, 404, "NoSuchBucket");
		else if (method.equals("PUT") && !key.isEmpty()) {
			Blob blob = new Blob(exchange.getRequestBody().readAllBytes(), exchange.getRequestHeaders().getFirst("Content-Type"));
			objects.put(key, blob);
			exchange.getResponseHeaders().set("ETag", blob.etag);
			StubServer.send(exchange, 200, "application/xml", new byte[0]);
		} else if (method.equals("GET") && key.isEmpty())
			list(exchange, bucket, objects);
		else if (method.equals("GET") && objects.containsKey(key)) {
			Blob blob = objects.get(key);
			exchange.getResponseHeaders().set("ETag", blob.etag);
			exchange.getResponseHeaders().set("Last-Modified", date("EEE, dd MMM yyyy HH:mm:ss 'GMT'", blob.modified));
			StubServer.send(exchange, 200, blob.type, blob.bytes);
		} else if (method.equals("GET"))
			error(exchange, 404, "NoSuchKey");
		else
			error(exchange, 405, "MethodNotAllowed");
	}

	private void list(HttpExchange exchange, String bucket, TreeMap<String, Blob> objects) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			query.put(URLDecoder.decode(pair.replaceFirst("=.*", ""), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), StandardCharsets.UTF_8));
		String prefix = query.getOrDefault("prefix", ""), marker = query.getOrDefault("marker", "");
		int maxKeys = Math.min(Integer.parseInt(query.getOrDefault("max-keys", "100")), 1000);
		StringBuilder contents = new StringBuilder();
		String last = null;
		boolean truncated = false;
		int count = 0;
		for (Map.Entry<String, Blob> entry : objects.tailMap(marker, false).entrySet()) {
			if (!entry.getKey().startsWith(prefix))
				continue;
			if (count++ == maxKeys) {
				truncated = true;
				break;
			}
			last = entry.getKey();
			contents.append("<Contents><Key>").append(StubServer.escape(last)).append("</Key><LastModified>")
					.append(date("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", entry.getValue().modified)).append("</LastModified><ETag>")
					.append(StubServer.escape(entry.getValue().etag)).append("</ETag><Type>Normal</Type><Size>")
					.append(entry.getValue().bytes.length).append("</Size><StorageClass>Standard</StorageClass></Contents>");
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult><Name>" + bucket + "</Name><Prefix>"
				+ StubServer.escape(prefix) + "</Prefix><Marker>" + StubServer.escape(marker) + "</Marker><MaxKeys>" + maxKeys
				+ "</MaxKeys><Delimiter></Delimiter><IsTruncated>" + truncated + "</IsTruncated>"
				+ (truncated ? "<NextMarker>" + StubServer.escape(last) + "</NextMarker>" : "") + contents + "</ListBucketResult>";
		StubServer.send(exchange, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange exchange, int status, String code) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
				+ "</Message><RequestId>" + exchange.getResponseHeaders().getFirst("x-oss-request-id") + "</RequestId><HostId>"
				+ HOST + "</HostId></Error>";
		StubServer.send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String date(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
