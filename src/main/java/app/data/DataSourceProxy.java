/*
 * Implements DataSource by forwarding lookup, resolve and execute unchanged to a DataSourceImpl.
 * That DataSourceImpl is created in the constructor from the context, endpoint, credentials and
 * optional RequestConfig.
 */
package app.data;

import android.content.Context;

import app.auth.CredentialProvider;
import app.oss.Drawer;
import app.oss.GetObjectRequest;
import app.oss.ListObjectsRequest;
import app.oss.ListObjectsResult;
import app.oss.OssObject;
import app.oss.PutObjectRequest;

public class DataSourceProxy implements DataSource {
    /**
     * Assigned once in the constructor; the proxy adds no behaviour of its own to the calls it
     * forwards.
     */
    private DataSource delegate;

    public DataSourceProxy(Context context, String endpoint, CredentialProvider credentials) {
        // The three-argument form delegates with a null RequestConfig.
        this(context, endpoint, credentials, null);
    }

    public DataSourceProxy(Context context, String endpoint, CredentialProvider credentials, RequestConfig config) {
        delegate = new DataSourceImpl(context, endpoint, credentials, config);
    }

    @Override
    public OssObject lookup(GetObjectRequest request) {
        return delegate.lookup(request);
    }

    @Override
    public Drawer resolve(PutObjectRequest request) {
        return delegate.resolve(request);
    }

    @Override
    public ListObjectsResult execute(ListObjectsRequest request) {
        return delegate.execute(request);
    }
}
