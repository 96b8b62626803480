/*
 * Singleton path-string helpers: getFileName returns the last '/'-separated part after formatPath,
 * and isImage reports, ignoring case, whether ".jpg" or ".png" occurs anywhere in the path.
 */
package app.util;

import com.m2m.iss.ccp.components.util.common.CcpFileUO;

public class FileNameUtils {
  private static FileNameUtils INSTANCE = new FileNameUtils();

  private FileNameUtils() {
  }

  public static FileNameUtils getInstance() {
    return INSTANCE;
  }

  public String getFileName(String path) {
    if (path == null) {
      return null;
    }
    String path2 = CcpFileUO.getInstance().formatPath(path);
    if (path2 == null) {
      return null;
    }
    // split drops trailing empty parts, so a formatted "a/b/" gives "b".
    String[] ary = path2.split("/");
    if (ary.length == 0) {
      return "";
    }
    return ary[ary.length - 1];
  }

  public boolean isImage(String path) {
    if (path == null) {
      return false;
    }
    path = path.toLowerCase();
    return (path.contains(".jpg") || path.contains(".png"));
  }
}
