package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Surefire's listener: the test JVM trusts the local servers before any test builds an HTTP client. */
public class TrustTheLocalServers extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        LocalServers.trustServers();
    }
}
