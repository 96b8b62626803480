/*
 * Checks how ErrorReporter turns reported errors into feedback for the user. An AcsException
 * reported from a background thread ends up as a toast on the main thread, while other throwables
 * and plain messages produce no toast. Reporting with no activity registered does not throw. Each
 * test first sets the activity, or null, on the ToastUtils singleton, because that singleton hosts
 * the toasts.
 */
package app.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.ToastUtils;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

    @Test
    public void validationErrorFromWorkerThreadReachesUserAsToast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.getInstance().setActivity(activity);

        // The report is made off the main thread so the test also covers the hand-over to the main
        // looper.
        Thread worker = new Thread(() -> ErrorReporter.getInstance()
                .report(new AcsException(ErrorCode.ERROR_ACS_USER_NAME_CANNOT_EMPTY)));
        worker.start();
        // join makes sure report has returned before the looper is drained, so idling then runs
        // whatever the worker posted and the toast exists when it is asserted.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("用户名不能为空.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherErrorsAreOnlyLogged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.getInstance().setActivity(activity);

        ErrorReporter.getInstance().report(new IllegalStateException("boom"));
        ErrorReporter.getInstance().report("message");
        // The looper is idled before the assertion so a toast posted by either report would not be
        // missed.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void neverThrowsBeforeAnActivityIsSet() {
        // Null clears any activity an earlier test left in the singleton, so the report runs with
        // no host at all.
        ToastUtils.getInstance().setActivity(null);

        ErrorReporter.getInstance().report(new AcsException(ErrorCode.ERROR_ACS_USER_LOGIN_FAIL));
    }
}
