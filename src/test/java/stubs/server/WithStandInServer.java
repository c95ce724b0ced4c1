package stubs.server;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test class that extends this runs the stand-in server around all its tests. The methods run
 * inside Robolectric's sandbox, where the tests' own StandInServer calls go too.
 */
public abstract class WithStandInServer {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }
}
