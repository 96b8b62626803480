/*
 * Holds connection and request settings exposed through getters: host, port, user agent, token,
 * retry count, timeouts, cache size, thread count, and debug, secure, redirect and cache flags.
 * create() returns a new instance carrying the field defaults.
 */
package app.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestConfig {
    /**
     * host, userAgent and token start as null, and port starts as 0.
     */
    private String host;
    private int port;

    private String userAgent;
    private String token;

    private int maxRetries = 5;
    /**
     * 60 * 1000 = 60000 for both the read and the connect timeout.
     */
    private int readTimeout = 60 * 1000;
    private int connectTimeout = 60 * 1000;
    /**
     * 5 * 1024 * 1024 = 5242880, held in a long.
     */
    private long maxCacheSize = 5 * 1024 * 1024;

    private int threadCount = 2;

    private boolean debugMode = false;

    private boolean secure = false;
    private boolean followRedirects = false;
    private boolean cacheEnabled = true;

    private List<String> headers = new ArrayList<String>();

    public static RequestConfig create() {
        return new RequestConfig();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public List<String> getHeaders() {
        // Returns an unmodifiable view: callers cannot change the list, but later changes to
        // headers inside this object show through it.
        return Collections.unmodifiableList(headers);
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getToken() {
        return token;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isSecure() {
        return secure;
    }
}
