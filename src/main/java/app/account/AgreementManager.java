/*
 * Keeps the user's consent to the privacy agreement and shows a dialog that asks for it. The
 * dialog puts the agreement page into a WebView and takes its activity from AppInfo's client.
 * Accepting creates the base storage directory and then stores the consent flag, which hasAgreed
 * reads back. Cancelling finishes the client activity. Any exception raised while building the
 * dialog is sent to ErrorReporter.
 */
package app.account;

import com.jalbevik.acs.R;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.overlay2.MainOverlayActivity;
import app.dialog.ImmersiveDialogBuilder;
import app.util.AppInfo;
import app.util.AppSettings;
import app.util.StoragePaths;

import app.error.ErrorReporter;

@SuppressLint("InflateParams")
public class AgreementManager {
    /**
     * Created once in the static initializer, so getInstance never returns null.
     */
    private static AgreementManager instance;

    static {
        instance = new AgreementManager();
    }

    private AgreementManager() {
    }

    public static AgreementManager getInstance() {
        return instance;
    }

    /**
     * Does nothing when the view or its wvAgreementText WebView is missing, so a layout without it
     * gives a dialog with no page instead of a crash.
     */
    private void loadAgreement(View v) {
        if (v == null)
            return;
        WebView webView = (WebView) v.findViewById(R.id.wvAgreementText);
        if (webView == null)
            return;
        // The client is set before loadUrl, so links followed from the first page are handled by
        // AgreementWebViewClient.
        webView.setWebViewClient(new AgreementWebViewClient());
        webView.loadUrl("http://m.service.example/p/html/common/common/agreement.html");
    }

    public boolean hasAgreed() {
        return AppSettings.getInstance().isPrivacyAgree();
    }

    public void showAgreementDialog() {
        try {
            final MainOverlayActivity context = AppInfo.getInstance().getClient();
            // With no client activity no dialog is shown and the consent flag stays unchanged.
            if (context == null)
                return;
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.agreement, null);
            loadAgreement(v);
            ImmersiveDialogBuilder dialogBuilder = new ImmersiveDialogBuilder(context, v);
            dialogBuilder.setView(v).setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The base directory is created before the flag is saved, so it already exists
                    // by the time hasAgreed first returns true.
                    StoragePaths.getInstance().createBaseDirectory();
                    AppSettings.getInstance().setPrivacyAgree(true);
                }
            }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing closes the client activity and leaves hasAgreed false, so
                            // the question can be asked again later.
                            context.finish();
                        }
                    });
            dialogBuilder.showDialog();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Loads each followed link in the same WebView, so the user stays inside the agreement dialog.
     */
    private class AgreementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    }
}
