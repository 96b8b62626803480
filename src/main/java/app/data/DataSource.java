/*
 * Contract for three object-store operations: fetching an object, handling a put request and
 * listing objects, each with its own request type.
 */
package app.data;

import app.oss.Drawer;
import app.oss.GetObjectRequest;
import app.oss.ListObjectsRequest;
import app.oss.ListObjectsResult;
import app.oss.OssObject;
import app.oss.PutObjectRequest;

public interface DataSource {
    OssObject lookup(GetObjectRequest request);

    Drawer resolve(PutObjectRequest request);

    ListObjectsResult execute(ListObjectsRequest request);
}
