/*
 * Runs UpdateChecker.checkNow once against a local HTTP feed to check which releases count as
 * newer than 1.0.6, and that a feed nobody answers gives no update. feed and writeConfig are
 * public so that JobsTest can reuse them in its proxy scenario.
 */
package jn.willfrydev.xmotd.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

public class UpdateCheckerTest {

    @TempDir
    Path dir;

    /** A release feed on loopback, newest first. */
    public static HttpServer feed(String newest) throws IOException {
        // Port 0 makes the system choose a free port, which callers read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The given version comes first and 1.0.0 second; the checker reads only the first
            // entry.
            byte[] body = ("[{\"version_number\":\"" + newest + "\"},{\"version_number\":\"1.0.0\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The default config.yml, pointed at a feed on this port. */
    public static void writeConfig(Path dataFolder, int port) throws IOException {
        Files.createDirectories(dataFolder);
        // Reads the default config from the source tree, relative to the working directory, and
        // points each url: value at the local feed.
        Files.writeString(dataFolder.resolve("config.yml"), Files.readString(Path.of("src/main/resources/config.yml"))
                .replaceAll("url: .*", "url: http://localhost:" + port + "/"));
    }

    private UpdateChecker checkOnce(int port) throws IOException {
        writeConfig(dir, port);
        Logger logger = Logger.getLogger("test");
        // The Runnable does nothing, so only the direct checkNow call below contacts the feed.
        UpdateChecker checker = new UpdateChecker(logger, new MotdManager(logger, dir, getClass().getClassLoader()), "1.0.6", () -> { });
        checker.checkNow();
        return checker;
    }

    @ParameterizedTest
    @CsvSource({"1.0.10, true", "1.1, true", "1.0.6, false", "1.0.5, false"})
    void onlyANewerReleaseIsAnUpdate(String newest, boolean found) throws IOException {
        HttpServer feed = feed(newest);
        UpdateChecker checker = checkOnce(feed.getAddress().getPort());
        feed.stop(0);
        assertEquals(found, checker.isUpdateAvailable());
        assertEquals(found ? newest : null, checker.getLatestVersion());
    }

    @Test
    void aFeedWithNothingListeningLeavesNoUpdate() throws IOException {
        HttpServer feed = feed("2.0");
        int port = feed.getAddress().getPort();
        // Once the server is stopped nothing listens on the port, so the request fails and
        // checkNow only logs a warning.
        feed.stop(0);
        assertFalse(checkOnce(port).isUpdateAvailable());
    }
}
