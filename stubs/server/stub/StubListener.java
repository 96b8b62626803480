package stub;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stub server for the test JVM before the first test and stops it after the last
 * (surefire's listener property in pom.xml). It runs on the system class loader, which
 * Robolectric's sandbox does not share: tests reach its test-only calls through stub.StubControl.
 */
public class StubListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}

	@Override
	public void testRunFinished(Result result) {
		StubServer.stop();
	}
}
