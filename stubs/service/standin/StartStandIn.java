package standin;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's run listener (pom.xml): starts the service stand-in once per test JVM, before any
 * test, as a child JVM of its own: Robolectric puts its own security provider first in the test
 * JVM, and the JDK's https server does not run beside it. The child ends with the test JVM.
 */
public class StartStandIn extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (listening()) {
            return;
        }
        File dir = new File(System.getProperty("standin.keystore")).getParentFile();
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", new File(ServiceStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
                "-Dstandin.keystore=" + System.getProperty("standin.keystore"),
                "-Dstandin.out=" + System.getProperty("standin.out"),
                "-Dstandin.down=" + System.getProperty("standin.down"),
                "standin.ServiceStandIn")
                .redirectErrorStream(true).redirectOutput(new File(dir, "console.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 200 && !listening(); i++) {
            if (!process.isAlive()) {
                throw new IllegalStateException("the service stand-in did not start: see " + new File(dir, "console.log"));
            }
            Thread.sleep(50);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
