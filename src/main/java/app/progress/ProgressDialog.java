/*
 * Shows a download-style progress dialog: the progress text is in megabytes with two decimals, and
 * a bold percentage sits beside it. Calls made before the layout exists are stored in pending
 * fields, and onCreate replays them once the views are found. Every text refresh goes through one
 * Handler. Values are written to the ProgressBar first, and an empty message then makes
 * handleMessage read progress and max back from the bar to rebuild both labels.
 */
package app.progress;

import com.jalbevik.acs.R;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

/*
 *
 * 实现进度显示
 */

@SuppressLint("HandlerLeak")
public class ProgressDialog extends AlertDialog {

    private ProgressBar progressBar;

    /**
     * These hold values passed in before onCreate has looked up the views (or, for progress,
     * before onStart), so they can be applied later.
     */
    private CharSequence pendingMessage;
    private int pendingProgress;
    private int pendingMax;

    /**
     * This is true between onStart and onStop, and only setProgress checks it; setMax and
     * setMessage check whether their views exist instead.
     */
    private boolean started;

    private TextView progressNumberText;
    private String progressNumberPattern;
    private TextView percentText ;
    private NumberFormat percentFormat;
    private TextView messageText;
    private Handler progressHandler;

    public ProgressDialog(Context context) {
        super(context);
        initFormats();
    }

    private void initFormats() {
        // A progress of 5242880 and a max of 10485760 render as "5.00M/10.00M", because both are
        // divided by 1024*1024.
        progressNumberPattern = "%1.2fM/%2.2fM";
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressNumberText = (TextView) findViewById(R.id.progress_number);
        percentText = (TextView) findViewById(R.id.progress_percent);
        messageText = (TextView) findViewById(R.id.message);
        // A Handler built without a Looper argument binds to the thread running onCreate, so the
        // label updates in handleMessage run there, whichever thread called the setter.
        progressHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		
                final int progress = progressBar.getProgress();
                final int max = progressBar.getMax();
                double dProgress = progress / (1024.0 * 1024.0);
                double dMax = max / (1024.0 * 1024.0);

                if (progressNumberPattern != null) {
                	//进度显示，保留两位小数
                    String format = progressNumberPattern;
                    progressNumberText.setText(String.format(format, dProgress, dMax));
                } else {
                    progressNumberText.setText("");
                }
                if (percentFormat != null) {
                	//百分比显示
                    double percent = (double) progress / (double) max;
                    SpannableString tmp = new SpannableString(percentFormat.format(percent));
                    //以粗体显示
                    tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    percentText.setText(tmp);
                } else {
                    percentText.setText("");
                }
        	}
        };

        // 强制更新进度
        sendUpdate();

        // Pending values are replayed through the public setters, so they take the same path as
        // later calls. A pending max or progress of 0 or below is skipped.
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        if (pendingMax > 0) {
            setMax(pendingMax);
        }
        if (pendingProgress > 0) {
            setProgress(pendingProgress);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }
    
    private void sendUpdate() {
    	// This needs progressHandler, which exists only after onCreate. setMax reaches it only
    	// once progressBar is set, and setProgress only once started is true, which onStart sets
    	// after onCreate.
    	progressHandler.sendEmptyMessage(0);
    }

    public void setProgress(int value) {
        if (started) {
            progressBar.setProgress(value);
            sendUpdate();
        } else {
            pendingProgress = value;
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        // 次要进度不显示
    }
    
    /**
     * 设置最大进度
     * @param max
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdate();
        } else {
            pendingMax = max;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        if (messageText != null) {
            // 设置信息
            messageText.setText(message);
        } else {
            // 将信息暂存到pending中，布局创建完成后在onCreate中设置
            pendingMessage = message;
        }
    }

    /**
     * Before onCreate the call is dropped, not stored as pending.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }
}
