package com.quamelia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.quamelia.entity.Screen;
import com.quamelia.net.ApiServiceAdapter;
import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Starts the backend stand-in once for the JVM and gives the jobs' tests a clean app process. */
public final class TestSupport {
    public static final Path DATA = Paths.get("target/backend");
    public static final Path CONTENT = DATA.resolve("content");

    private TestSupport() {
    }

    /** The backend on a fresh copy of stubs/backend/content, unless one answers already. */
    public static synchronized void startBackend() throws Exception {
        if (answers()) {
            return;
        }
        Files.createDirectories(DATA);
        if (Files.exists(CONTENT)) {
            try (Stream<Path> old = Files.walk(CONTENT)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Path source = Paths.get("stubs/backend/content");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, CONTENT.resolve(source.relativize(p).toString()));
            }
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process backend = new ProcessBuilder(java, "stubs/backend/Backend.java", CONTENT.toString(), DATA.toString())
                .redirectErrorStream(true).redirectOutput(DATA.resolve("backend.log").toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        for (int i = 0; i < 300 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The backend up, a new app process, and notifications allowed as the user answers at the first start. */
    public static void newApp() throws Exception {
        startBackend();
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** What a new app process starts with: no cached services, no page read yet. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(ApiServiceAdapter.class, "apiService", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Screen screen = new Screen();
        screen.setLoginPage(null);
        screen.setAppType(null);
        screen.setLoginUrl(null);
    }

    /** A check that a test runs while the backend's content is changed. */
    public interface Check {
        void run() throws Exception;
    }

    /** Runs the check while the client's page, in both of the backend's folders, is a text that is no plist. */
    public static void whilePageIsNoPlist(String name, Check check) throws Exception {
        Path page = CONTENT.resolve("clients/iuoe407/" + name);
        Path plists = CONTENT.resolve("clients/iuoe407/plists/" + name);
        byte[] saved = Files.readAllBytes(page);
        Files.write(page, "<html>Down</html>".getBytes());
        Files.write(plists, "<html>Down</html>".getBytes());
        try {
            check.run();
        } finally {
            Files.write(page, saved);
            Files.write(plists, saved);
        }
    }

    /**
     * Runs the main looper until the condition holds; the app's network work posts back to it. The
     * clock moves on as it waits, so that delayed messages (Picasso's batches) come due.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
