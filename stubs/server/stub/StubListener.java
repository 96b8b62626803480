package stub;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stub server for the test JVM before the first test and stops it after the last
 * (surefire's listener property in pom.xml). It runs on the system class loader, which
 * Robolectric's sandbox does not share: tests reach its test-only calls through stub.StubControl.
 * Its ports are fixed, so test runs of several checkouts on one machine take turns (a file lock).
 */
public class StubListener extends RunListener {
	private FileLock turn;

	@Override
	public void testRunStarted(Description description) throws Exception {
		turn = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "acs-stub-server.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
		StubServer.start();
	}

	@Override
	public void testRunFinished(Result result) {
		StubServer.stop();
		try {
			turn.channel().close();
		} catch (Exception ignored) {
		}
	}
}
