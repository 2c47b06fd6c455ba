package com.jalrorix.dscsign;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Test helper: brings up the server stand-in (stubs/DscServer.java) as a child process when
 * 127.0.0.1:443 isn't answering, stops exactly that child when the JVM ends, and waits for replies.
 */
final class StubServer {

    static final File OUT = new File("target/stub-out");

    private StubServer() {}

    static synchronized void ensureRunning() {
        if (answering()) return;
        try {
            OUT.mkdirs();
            Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DscServer.java",
                    "443", "target/stub-tls/server.p12", "stubs/data", OUT.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(OUT, "server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(child::destroy));
            long deadline = System.currentTimeMillis() + 30_000;
            while (!answering()) {
                if (!child.isAlive() || System.currentTimeMillis() > deadline) fail("server stand-in did not start, see " + OUT + "/server.log");
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean answering() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive from the network. */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for the server's reply");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
