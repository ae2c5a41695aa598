package jn.willfrydev.xmotd.shared;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import com.google.gson.JsonParser;

/**
 * Looks for a newer release on the feed named in config.yml: a JSON array of releases, newest first.
 */
public class UpdateChecker {

    private final Logger logger;
    private final MotdManager motdManager;
    private final String currentVersion;
    private final Runnable schedule;
    /**
     * checkNow runs on whatever thread the schedule uses; volatile lets the threads that read see
     * the result.
     */
    private volatile boolean updateAvailable;
    private volatile String latestVersion;

    /** The Runnable is the platform's scheduling of the check loop. */
    public UpdateChecker(Logger logger, MotdManager motdManager, String currentVersion, Runnable schedule) {
        this.logger = logger;
        this.motdManager = motdManager;
        this.currentVersion = currentVersion;
        this.schedule = schedule;
    }

    public void start() {
        // Only a YAML boolean true starts the loop; a missing key leaves checks off.
        if (Boolean.TRUE.equals(motdManager.get("update-checker.enabled"))) {
            schedule.run();
        }
    }

    /** One request to the feed; a failure only logs a warning and keeps the state as it was. */
    public void checkNow() {
        try (InputStream in = URI.create((String) motdManager.get("update-checker.url")).toURL().openStream()) {
            // Only the first release's version_number is read, which relies on the feed being
            // newest first.
            String newest = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonArray().get(0).getAsJsonObject().get("version_number").getAsString();
            if (isNewer(newest, currentVersion)) {
                // Set before the flag, so a reader that sees the flag true also sees this version.
                latestVersion = newest;
                // Never reset, so a later check that finds nothing newer keeps an earlier find.
                updateAvailable = true;
                logger.info("Nueva versión de xMotd-VS disponible: " + newest + " (actual: " + currentVersion + ")");
            }
        } catch (Exception e) {
            // Also catches bad JSON, an empty array and a version part that is not a number.
            logger.warning("No se pudo comprobar si hay actualizaciones: " + e);
        }
    }

    /** Compares the dotted parts as numbers; a missing part counts as 0. */
    private static boolean isNewer(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // As numbers "1.0.10" is newer than "1.0.6", though smaller as text; a part like
            // "7-beta" throws NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Equal versions, such as "1.0" and "1.0.0", are not newer.
        return false;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
