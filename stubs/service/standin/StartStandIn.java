package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's run listener (pom.xml): starts the service stand-in once per test JVM, before any test.
 */
public class StartStandIn extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        ServiceStandIn.start();
    }
}
