/*
 * Holds the user's login state: credentials cached in memory and saved as JSON in login.txt under
 * the user directory, plus an in-process loggedIn flag. The constructor reads the saved
 * credentials, autoLogin sends them again to the login endpoint, and login checks new credentials,
 * posts them and saves them through saveLoginInfo when the server returns a positive id. register,
 * sendVerificationCode and setPassword check their input locally, post JSON and check the server's
 * error code. Failures are reported to ErrorReporter and come back as false, -1 or null rather
 * than being thrown. Accepted logins clear MemberManager's permissions.
 */
package app.account;

import com.jalbevik.acs.common.vo.load.AcsJsonLong;
import com.jalbevik.acs.common.vo.load.AcsJsonString;
import com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO;
import com.jalbevik.acs.common.vo.load.AcsReqUserRegisterVO;
import com.jalbevik.acs.common.vo.load.AcsVerificationCodeVO;
import com.jalbevik.acs.d3.D3Activity;
import com.m2m.iss.ccp.components.util.common.CcpFileUO;

import java.io.File;

import org.json.JSONObject;

import app.acs.webview.AcsD3WebView;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.OwnerType;
import app.overlay2.JsonHttpClient;
import app.util.StoragePaths;
import app.util.StringUtils2;

import app.error.ErrorReporter;

public class LoginManager {
    private static LoginManager instance;
    /**
     * Only the file name is kept; it is joined to the user directory on each use, so the path
     * follows whatever StoragePaths returns at that time.
     */
    private final String loginFileName;
    /**
     * The most recently saved credentials, or null until a file has been read or saveLoginInfo has
     * run.
     */
    private AcsReqUserLoginVO loginInfo;
    /**
     * Set only after the server accepts credentials in this process (or by setLoggedIn); it is not
     * saved and starts false.
     */
    private boolean loggedIn;

    static {
        instance = new LoginManager();
    }

    private LoginManager() {
        loginFileName = "login.txt";
        loginInfo = null;
        loggedIn = false;
        // Runs during class initialization, so login.txt is read once, on first use of the class.
        // After that only saveLoginInfo changes the cached copy.
        loginInfo = loadSavedLogin();
    }

    public static LoginManager getInstance() {
        return instance;
    }

    //Accessors **************************************************************

    private String getUserDir() {
        return StoragePaths.getInstance().getUserDirectory();
    }

    /**
     * Returns null for a missing file, blank content or any read or parse error; errors are
     * reported.
     */
    private AcsReqUserLoginVO loadSavedLogin() {
        try {
            String loginFilePath = getUserDir() + "/" + loginFileName;
            File f = new File(loginFilePath);
            if (!f.exists())
                return null;
            CcpFileUO fileUO = CcpFileUO.getInstance();
            String loginText = fileUO.readFile(loginFilePath);
            if (StringUtils2.getInstance().isBlank(loginText))
                return null;
            return new AcsReqUserLoginVO(loginText);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return null;
    }

    /**
     * Sends a request with no body. A null response becomes an internal-error AcsException, which
     * is reported, and the method returns null.
     */
    public JSONObject fetchLoginInfo() {
        try {
            String url = "http://m.service.example/p/html/my/UserLogin_getLoginInfo.action";
            JsonHttpClient client = new JsonHttpClient(url);
            JsonHttpClient.JsonResponse response = client.execute();
            if (response == null) {
                throw new AcsException(ErrorCode.ERROR_ACS_INTERNAL);
            }
            return (JSONObject) response.getValue();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return null;
    }

    //Accessors **************************************************************

    public String getUserName() {
        if (loginInfo == null)
            return null;
        return loginInfo.getUserName();
    }

    // 保存在本地的登录信息（无则为null）
    public AcsReqUserLoginVO getLoginInfo() {
        return loginInfo;
    }

    /**
     * Maps the saved type code through OwnerType.fromCode; returns null when nothing is saved.
     */
    public OwnerType getUserType() {
        if (loginInfo == null)
            return null;
        return OwnerType.fromCode(loginInfo.getUserType());
    }

    //Public methods *********************************************************

    public void ensureUserDir(D3Activity context) {
        try {
            String myDirectory = getUserDir();
            if (myDirectory == null)
                return;
            File f = new File(myDirectory);
            if (!f.exists())
                f.mkdirs();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * loggedIn is reset first, so every early return or caught exception leaves the user logged
     * out. Unlike login, missing data returns quietly, the server error code is not checked and
     * nothing is saved.
     */
    public void autoLogin() {
        try {
            loggedIn = false;
            if (loginInfo == null)
                return;
            if (StringUtils2.getInstance().isBlank(loginInfo.getUserName()))
                return;
            //ACS 登录用 JSON
            String url = "http://m.service.example/p/html/my/UserLogin_login.action";
            // The shared WebView session cookie is reset before the credentials are posted; login
            // does the same.
            AcsD3WebView.getInstance().updateSessionCookie(null);
            JsonHttpClient client = new JsonHttpClient(url);
            JsonHttpClient.JsonResponse response = client.executeJson(loginInfo.toJsonObject());
            if (response == null)
                return;
            JSONObject jsonObject = (JSONObject) response.getValue();
            if (jsonObject == null)
                return;
            AcsJsonLong vo = new AcsJsonLong(jsonObject);
            // The response value is read as the user id; zero or a negative value means the server
            // rejected the login.
            if (vo.getValue() <= 0)
                return;
            loggedIn = true;
            // Reached only after acceptance, so a failed attempt keeps the current permissions.
            MemberManager.getInstance().clearPermission();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Returns true only when the server returns a positive id. Each check throws an AcsException
     * that this method catches itself, so the caller sees only false and the report.
     */
    public boolean login(AcsReqUserLoginVO data) {
        try {
            loggedIn = false;
            if (data == null)
                return false;
            if (StringUtils2.getInstance().isBlank(data.getUserName())) {
                throw new AcsException(ErrorCode.ERROR_ACS_USER_NAME_CANNOT_EMPTY);
            }
            if (StringUtils2.getInstance().isBlank(data.getPassword())) {
                throw new AcsException(ErrorCode.ERROR_ACS_USER_PASSWD_CANNOT_EMPTY);
            }
            //ACS 登录用 JSON
            String url = "http://m.service.example/p/html/my/UserLogin_login.action";
            AcsD3WebView.getInstance().updateSessionCookie(null);
            JsonHttpClient client = new JsonHttpClient(url);
            JsonHttpClient.JsonResponse response = client.executeJson(data.toJsonObject());
            if (response == null) {
                throw new AcsException(ErrorCode.ERROR_ACS_USER_LOGIN_FAIL);
            }
            // The server's error code is checked before the response body is read.
            app.report.ErrorCode.checkResult(response.getErrorCode());
            JSONObject jsonObject = (JSONObject) response.getValue();
            if (jsonObject == null) {
                throw new AcsException(ErrorCode.ERROR_ACS_USER_LOGIN_FAIL);
            }
            AcsJsonLong vo = new AcsJsonLong(jsonObject);
            long id = vo.getValue();
            if (id <= 0) {
                throw new AcsException(ErrorCode.ERROR_ACS_USER_LOGIN_FAIL);
            }
            loggedIn = true;
            MemberManager.getInstance().clearPermission();
            // The server id is written into the caller's object, so the caller's data changes too
            // and login.txt stores the id.
            data.setId(id);
            saveLoginInfo(data);
            return true;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return false;
    }

    /**
     * Returns the new user id, or -1 for null input, a failed check, no response or an id that is
     * not positive. For example, the 5-character password "abc12" fails the length check and gives
     * -1.
     */
    public long register(AcsReqUserRegisterVO data) {
        try {
            if (data == null) {
                return -1;
            }
            if (StringUtils2.getInstance().isBlank(data.getUserName())) {
                throw new AcsException(ErrorCode.ERROR_ACS_USER_NAME_CANNOT_EMPTY);
            }
            String password = data.getPassword();
            if (StringUtils2.getInstance().isBlank(data.getPassword()))
                throw new AcsException(ErrorCode.ERROR_ACS_USER_PASSWD_CANNOT_EMPTY);
            if (StringUtils2.getInstance().isBlank(data.getVerificationCode()))
                throw new AcsException(ErrorCode.ERROR_ACS_USER_VERIFICATION_CANNOT_EMPTY);
            // Comes after the blank checks. Six characters is the shortest password accepted, so
            // "abc12" fails and "abc123" passes.
            if (password.length() < 6)
                throw new AcsException(ErrorCode.ERROR_ACS_PASSWORD_LENGTH_LESS_6);
            //ACS
            String url = "http://m.service.example/p/html/product/UserLogin_register.action";
            JsonHttpClient client = new JsonHttpClient(url);
            JsonHttpClient.JsonResponse response = client.executeJson(data.toJsonObject());
            if (response == null) {
                throw new AcsException(ErrorCode.ERROR_ACS_USER_LOGIN_FAIL);
            }
            app.report.ErrorCode.checkResult(response.getErrorCode());
            JSONObject jsonObject = (JSONObject) response.getValue();
            if (jsonObject == null) {
                throw new AcsException(ErrorCode.ERROR_ACS_USER_REGISTER_FAIL);
            }
            AcsJsonString vo = new AcsJsonString(jsonObject);
            // The id comes back as a string. Long.valueOf throws on text that is not a number,
            // which is caught and gives -1.
            long resultId = Long.valueOf(vo.getValue());
            if (resultId <= 0) {
                throw new AcsException(ErrorCode.ERROR_ACS_USER_LOGIN_FAIL);
            }
            return resultId;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return -1;
    }

    /**
     * Returns true once the server's error code passes the check; the response body is not read.
     */
    public boolean sendVerificationCode(AcsVerificationCodeVO data) {
        try {
            if (data == null)
                return false;
            if (StringUtils2.getInstance().isBlank(data.getUserName()))
                throw new AcsException(ErrorCode.ERROR_ACS_USER_NAME_CANNOT_EMPTY);
            //ACS
            String url = "http://m.service.example/p/html/product/UserLogin_sendVerificationCode.action";
            JsonHttpClient client = new JsonHttpClient(url);
            JsonHttpClient.JsonResponse response = client.executeJson(data.toJsonObject());
            if (response == null)
                throw new AcsException(ErrorCode.ERROR_ACS_VERIFIED_CODE_SEND_FAIL);
            app.report.ErrorCode.checkResult(response.getErrorCode());
            return true;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return false;
    }

    /**
     * Changes the flag without contacting the server or touching the saved credentials.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Uses the same input checks as register, including the six-character minimum, but returns
     * only success or failure.
     */
    public boolean setPassword(AcsReqUserRegisterVO data) {
        try {
            if (data == null)
                return false;
            if (StringUtils2.getInstance().isBlank(data.getUserName()))
                throw new AcsException(ErrorCode.ERROR_ACS_USER_NAME_CANNOT_EMPTY);
            String password = data.getPassword();
            if (StringUtils2.getInstance().isBlank(data.getPassword()))
                throw new AcsException(ErrorCode.ERROR_ACS_USER_PASSWD_CANNOT_EMPTY);
            if (StringUtils2.getInstance().isBlank(data.getVerificationCode()))
                throw new AcsException(ErrorCode.ERROR_ACS_USER_VERIFICATION_CANNOT_EMPTY);
            if (password.length() < 6)
                throw new AcsException(ErrorCode.ERROR_ACS_PASSWORD_LENGTH_LESS_6);
            //ACS
            String url = "http://m.service.example/p/html/product/UserLogin_setPassword.action";
            JsonHttpClient client = new JsonHttpClient(url);
            JsonHttpClient.JsonResponse response = client.executeJson(data.toJsonObject());
            if (response == null)
                throw new AcsException(ErrorCode.ERROR_ACS_NETWORE_CONNECT_FIAL);
            app.report.ErrorCode.checkResult(response.getErrorCode());
            return true;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return false;
    }

    /**
     * Copies the id, user name, password and user type into the cached loginInfo, creating it if
     * needed, then writes the whole object as JSON to login.txt, the format loadSavedLogin reads
     * back. The cached copy is updated even when the file write fails.
     */
    public void saveLoginInfo(AcsReqUserLoginVO data) {
        try {
            if (data == null)
                return;
            if (loginInfo == null)
                loginInfo = new AcsReqUserLoginVO();
            loginInfo.setId(data.getId());
            loginInfo.setUserName(data.getUserName());
            // The password is kept along with the user name so autoLogin can send both again
            // later.
            loginInfo.setPassword(data.getPassword());
            loginInfo.setUserType(data.getUserType());
            String loginFilePath = getUserDir() + "/" + loginFileName;
            CcpFileUO fileUO = CcpFileUO.getInstance();
            fileUO.saveFile(loginInfo.toJsonObject().toString(), loginFilePath);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
