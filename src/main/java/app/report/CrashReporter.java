/*
 * Sends a crash report to a remote endpoint through one shared, eagerly created instance.
 * reportCrash wraps the content with device, version and user details and posts it as JSON. Blank
 * content is skipped, and any failure goes to ErrorReporter instead of reaching the caller.
 */
package app.report;

import com.jalbevik.acs.common.vo.load.AcsLogVO;

import app.account.LoginManager;

import app.util.StringUtils2;
import app.util.DeviceInfo;

import app.floorplan.Platform;

import app.overlay2.JsonHttpClient;

import app.error.ErrorReporter;

public class CrashReporter {

    private static CrashReporter instance = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    public void reportCrash(String channel, String sysVersion, String content) {
        try {
            if (StringUtils2.getInstance().isBlank(content)) {
                return;
            }
            AcsLogVO log = new AcsLogVO(content);
            log.setDeviceBrand(DeviceInfo.getInstance().getBrand());
            log.setSystemType(Platform.ANDROID);
            log.setSystemModel(DeviceInfo.getInstance().getModel());
            log.setSystemVersion(DeviceInfo.getInstance().getOsVersion());
            // The channel argument is stored in the IMEI field, and sysVersion becomes the product
            // version.
            log.setImei(channel);
            log.setProductVersion(sysVersion);
            log.setUserName(LoginManager.getInstance().getUserName());
            JsonHttpClient client = new JsonHttpClient("http://m.crashreport.example/p/Tools_analyseCrash.action");
            client.executeJson(log.toJsonObject());
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
