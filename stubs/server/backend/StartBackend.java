package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in backend server (BackendServer) before the tests run: surefire's JUnit listener (pom.xml).
 */
public class StartBackend extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		try {
			BackendServer.start();
		} catch (Exception e) {
			System.err.println("[backend] not started here (" + e + "): tests reach whatever serves 127.0.0.1:80/443");
		}
	}
}
