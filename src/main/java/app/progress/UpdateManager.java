/*
 * Checks for, downloads and installs a newer build of the app's APK from cloud storage. The remote
 * version is read from a text object in the same bucket and turned into a comparable integer by
 * parseVersionCode. showUpdateDialog asks the user to update, and accepting it builds a
 * ProgressDialog and starts a DownloadTask. That task streams the APK to apkPath in the background
 * under a wake lock, then, on the UI thread, asks for the unknown-sources permission if needed and
 * opens the system installer. The outer progressDialog, apkPath and cancelListener fields are
 * shared by the dialog code and the inner task.
 */
package app.progress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.vo.load.AcsApk;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.dialog.ImmersiveDialogBuilder;
import app.error.AcsException;
import app.error.ErrorCode;
import app.error.ErrorReporter;
import app.overlay2.MainOverlayActivity;
import app.util.CloudStorage;
import app.util.StoragePaths;
import app.util.StringUtils2;

@SuppressLint("InflateParams")
public class UpdateManager {

    /**
     * Eagerly created single instance; the constructor is private, so getInstance is the only way
     * to reach it.
     */
    private static UpdateManager instance = new UpdateManager();
    /**
     * Request code used when opening the unknown-app-sources settings screen for a result.
     */
    public static int installRequestCode=20001;
    /**
     * Created in the update button handler and then shown, advanced and dismissed by DownloadTask,
     * so it must be assigned before the task executes.
     */
    private ProgressDialog progressDialog=null;
    /**
     * Fixed download target; the same path is written by downloadApk and handed to both install
     * methods.
     */
    private String apkPath= StoragePaths.getInstance().getBaseDirectory()+"/load/JiaXuan.apk";
    private String fileProviderSuffix=".fileprovider";
    /**
     * Read once when showUpdateDialog builds its dialog, so setCancelListener must be called
     * before that to take effect.
     */
    private DialogInterface.OnCancelListener cancelListener=null;

    private UpdateManager() {

    }

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * Returns a positive value when version1 is newer, negative when older, and 0 when they are
     * equal or when either string cannot be parsed. Example: "1.2.10" against "1.2.3" gives 10210
     * - 10203 = 7.
     */
    public int compareVersions(String version1, String version2) {

        // version2 is parsed first, and an unparseable value returns 0 before version1 is looked
        // at.
        int vn2 = parseVersionCode(version2);
        if (vn2 <= 0)
            return 0;

        int vn1 = parseVersionCode(version1);
        if (vn1 <= 0)
            return 0;

        return vn1 - vn2;
    }

    /**
     * Shows the update prompt. Returns silently if any argument is null. Any exception while
     * building or showing the dialog is reported rather than thrown.
     */
    public void showUpdateDialog(MainOverlayActivity activity,String oldVersion, String newVersion, final boolean forceExit) {

        if (activity == null)
            return;

        if (oldVersion == null)
            return;

        if (newVersion == null)
            return;

        try {

            // The message names both versions, trimmed, with a "V" prefix.
            String message = "请将版本V" + oldVersion.trim() + "更新至V" + newVersion.trim() + "，功能已升级，否则影响使用!";
            LayoutInflater factory = LayoutInflater.from(activity);
            View view = factory.inflate(R.layout.layout2, null);
            TextView textView = view.findViewById(R.id.res2);
            textView.setText(message);

            ImmersiveDialogBuilder viewDialog =new ImmersiveDialogBuilder(activity, view);
            viewDialog.setTitle("版本升级")
                    .setIcon(R.drawable.ic_progressdialog)
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The progress dialog starts indeterminate until the first progress
                            // update arrives with a known length.
                            progressDialog=new ProgressDialog(activity);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setTitle("正在下载");
                            View view = LayoutInflater.from(activity).inflate(R.layout.progresslayout, null);
                            progressDialog.setCustomTitle(view);
                            progressDialog.setMessage("正在下载");
                            progressDialog.setIndeterminate(true);
                            progressDialog.setSecondaryProgress(1);
                            progressDialog.setCancelable(true);
                            // execute runs onPreExecute synchronously on this thread, and that
                            // step shows progressDialog, which is why the dialog is built first.
                            final DownloadTask downLoadTask = new DownloadTask(activity);
                            downLoadTask.execute();
                            // Cancelling the progress dialog, for example with the back button,
                            // calls cancel(true) on the task. AsyncTask then calls onCancelled
                            // instead of onPostExecute.
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    downLoadTask.cancel(true);
                                }
                            });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // With forceExit, declining the update ends the whole process.
                    if (forceExit)
                        System.exit(0);
                }
            });
            viewDialog.setOnCancelListener(cancelListener);
            viewDialog.showDialog();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * One-shot background download. Per AsyncTask, onPreExecute, onProgressUpdate, onPostExecute
     * and onCancelled run on the UI thread, and doInBackground runs on a worker thread.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Void> {
        private PowerManager.WakeLock mWakeLock;
        /**
         * The context passed in must be a MainOverlayActivity, or the constructor throws
         * ClassCastException.
         */
        private MainOverlayActivity activity = null;
        /**
         * Set only by downloadApk on the worker thread and read by onPostExecute afterwards to
         * decide whether to install.
         */
        private boolean downloadComplete = false;
        public DownloadTask(Context context) {
            this.activity = (MainOverlayActivity)context;
        }
        /**
         * Copies the remote object into apkPath in 4096-byte chunks. On any failure it reports the
         * error, leaves downloadComplete false and deletes whatever was written.
         */
        private void downloadApk() {
            InputStream input = null;
            OutputStream output = null;
            try {
                GetObjectResult mOssObject = CloudStorage.getInstance()
                        .getObjectSafe("jiaxuan-app", "apk/JiaXuan.apk");

                // A null result is treated as a network failure.
                if (mOssObject == null) {
                    throw new AcsException(ErrorCode.ERROR_ACS_NETWORE_CONNECT_FIAL);
                }

                input = mOssObject.getObjectContent();

                // A content length of 0 or less means the size is unknown; progress updates and
                // the size check are then skipped.
                long fileLength = mOssObject.getContentLength();
                File file = new File(apkPath);

                boolean isFileExists = file.exists();
                // The parent directories are created only when the file does not already exist. An
                // existing file is overwritten by the stream below.
                if (!isFileExists) {
                    boolean isDirExists = file.getParentFile().exists();
                    if (!isDirExists) {
                        file.getParentFile().mkdirs();
                    }
                }
                output = new FileOutputStream(file);
                byte data[] = new byte[4096];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (fileLength > 0) {
                        // Publishes (bytes so far, total bytes) as ints, which onProgressUpdate
                        // reads as progress[0] and progress[1].
                        publishProgress((int) total, (int) fileLength);
                    }
                    output.write(data, 0, count);
                }
                output.flush();

                // A short or long stream against a known length is rejected. Example: length
                // 5000000 with 4800000 bytes read throws, and the file is then deleted.
                if (fileLength > 0 && total != fileLength) {
                    throw new AcsException(ErrorCode.ERROR_ACS_NETWORE_CONNECT_FIAL);
                }
                downloadComplete = true;

            } catch (Exception e) {
                downloadComplete = false;
                ErrorReporter.getInstance().report(e);
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (Exception ignored) {
                }
            }
            // Runs after the streams are closed, so the delete does not happen while the output is
            // still open.
            if (!downloadComplete) {
                File partial = new File(apkPath);
                if (partial.exists()) {
                    partial.delete();
                }
            }
        }

        /**
         * Finds this process's name by matching its pid in the running-process list. Returns an
         * empty string when no entry matches.
         */
        private String getProcessName(Context context) {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
            return "";
        }

        /**
         * Builds the FileProvider authority as process name plus suffix. With an empty process
         * name it is just the suffix.
         */
        private String getAuthority(Context context, String suffix) {
            String processName = getProcessName(context);
            return processName + suffix;
        }

        /**
         * If installs from unknown sources are already allowed, the installer opens at once.
         * Otherwise a non-cancelable dialog sends the user to the settings page, and nothing is
         * installed from this path afterwards.
         */
        private void checkInstallPermission() {
            // 检测是否拥有安装未知来源应用的权限
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                launchInstaller();
            } else {
                new AlertDialog.Builder(activity)
                        // 设置dialog可否点击外部关闭
                        .setCancelable(false)
                        .setTitle("安装应用需要打开未知来源权限，请去设置中开启权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 启动 ACTION_MANAGE_UNKNOWN_APP_SOURCES 设置页面
                                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                activity.startActivityForResult(intent, installRequestCode);
                            }
                        }).show();
            }

        }

        /**
         * The String parameters are unused. Errors are caught and reported so the task always
         * returns to onPostExecute unless it was cancelled.
         */
        @Override
        protected Void doInBackground(String... strings) {
            try {
                downloadApk();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
            return null;
        }
        public void checkAndInstall(){
            try {
                checkInstallPermission();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
        /**
         * Releases the wake lock taken in onPreExecute, closes the progress dialog and moves on to
         * the permission check only after a complete download.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                mWakeLock.release();
                progressDialog.dismiss();
                if (downloadComplete)
                    checkAndInstall();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }

        @Override
        protected void onCancelled() {
            // 下载被取消时同样释放唤醒锁
            try {
                // The isHeld check avoids releasing a lock that onPreExecute never acquired or
                // that was already released.
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {
                super.onProgressUpdate(progress);
                // The first update with a known length switches the dialog from indeterminate to a
                // determinate bar of progress[0] out of progress[1].
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(progress[1]);
                progressDialog.setProgress(progress[0]);
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
        /**
         * Opens the system package installer on a content URI for apkPath, granting the receiver
         * read and write access to it.
         */
        public void launchInstaller() {
            Uri apkUri = FileProvider.getUriForFile(activity,
                    getAuthority(activity, fileProviderSuffix), new File(apkPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running during the download while the screen
                // may turn off. It is tagged with this class name.
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                mWakeLock.acquire();
                progressDialog.show();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    public int parseVersionCode(String version) {
        if (StringUtils2.getInstance().isBlank(version))
            return -1;

        version = version.trim();
        String[] versionArr = version.split("\\.");

        int length = versionArr.length;
        if (length < 3)
            return -1;

        try {
            return Integer.valueOf(versionArr[0]) * 10000 +
                    Integer.valueOf(versionArr[1]) * 100 +
                    Integer.valueOf(versionArr[2]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Like launchInstaller, but it uses a fixed authority built from a literal package name and
     * grants only read access.
     */
    public void installApk(Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity,"com.jalbevik.acs"+fileProviderSuffix, new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * True only when the remote version parses and is greater than version1. If the remote version
     * cannot be read, compareVersions gets an unparseable value and returns 0, so the result is
     * false.
     */
    public boolean needsUpdate(String version1){
        String version2=getRemoteVersion();
        return getInstance().compareVersions(version2,version1)>0;
    }

    /**
     * Downloads the version text object, parses it as an AcsApk and returns its version. Returns
     * null if the object is missing or any step throws, and reports the exception.
     */
    public String getRemoteVersion(){
        try{
            String json=CloudStorage.getInstance().getString("jiaxuan-app", "apk/JiaXuan.txt");
            if(json==null)
                return null;
            AcsApk acsApk=new AcsApk(json);

            return acsApk.getVersion();
        }catch (Exception e){
            ErrorReporter.getInstance().report(e);
        }
        return null;
    }
    public void setCancelListener(DialogInterface.OnCancelListener onCancelListener){
        this.cancelListener=onCancelListener;
    }
}
