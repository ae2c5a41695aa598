/*
 * Runs each plug-in scenario on both proxy classes from the stubs build, each in a new JVM started
 * on the packaged jar: console lines are written to the child's standard input and its printed
 * output is checked. start launches the child with the temp folder as its run folder, send writes
 * command lines, and until reads the output into seen with colour codes removed. Because seen
 * keeps growing for the whole test, a later until also returns what earlier calls read. run sends
 * the lines, then stop, and reads to the end of output.
 */
package jn.willfrydev.xmotd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import jn.willfrydev.xmotd.shared.UpdateCheckerTest;

import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** One test a job of JOBS.md on each stand-in proxy, run on the packaged jar. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class JobsTest {

    /** Each proxy, with the plug-in's data folder there. */
    @Retention(RetentionPolicy.RUNTIME)
    @ParameterizedTest
    @CsvSource({"BungeeProxy, xMotd-VS", "VelocityProxy, xmotd-vs"})
    @interface OnBothProxies {
    }

    @TempDir
    Path dir;

    private Process process;
    private BufferedReader out;
    private final StringBuilder seen = new StringBuilder();

    /** Starts the stand-in as the README does. */
    private void start(String proxy) throws IOException {
        // The child runs on the same java executable as the tests; its arguments are the proxy
        // class, the run folder and the built jar, which the proxy copies into its plugins folder.
        process = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp",
                "stubs/target/classes:stubs/target/dependency/*", "stubs." + proxy, dir.toString(), "target/xMotd-VS-1.0.6.jar")
                .redirectErrorStream(true).start();
        // redirectErrorStream merges error output into this stream, so log lines and stack traces
        // are read together with the answers.
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    private void send(String... lines) throws IOException {
        // Each line ends with a newline, so every element becomes one console command; flushing
        // lets the child see the commands at once.
        process.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
    }

    /** Reads up to a line holding the text, or to the end; gives all read, without colour codes. */
    private String until(String text) throws IOException {
        for (String line; (line = out.readLine()) != null; ) {
            // Removes § and the character after it, so "§aHola" is kept as "Hola".
            seen.append(line.replaceAll("§.", "")).append('\n');
            // A null text never matches, so reading stops only at the end of the stream, after the
            // child has handled stop and closed its output.
            if (text != null && line.contains(text)) {
                break;
            }
        }
        return seen.toString();
    }

    private String run(String proxy, String... lines) throws IOException {
        start(proxy);
        send(lines);
        send("stop");
        // stop must come last so the child ends; without it until(null) would block until the
        // 60-second timeout.
        return until(null);
    }

    private static void assertHas(String out, String... texts) {
        for (String text : texts) {
            // The whole output is the failure message, so a failed check shows everything the
            // proxy printed.
            assertTrue(out.contains(text), out);
        }
    }

    private Path writeIcon(String folder) throws IOException {
        Path icon = Files.createDirectories(dir.resolve("plugins/" + folder)).resolve("server-icon.png");
        // Writes a blank 64×64 ARGB PNG; the returned path lets the caller find config.yml beside
        // it.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", icon.toFile());
        return icon;
    }

    @OnBothProxies
    void enablingWritesConfigAndRegistersAllAndDisablingSaysSo(String proxy, String folder) throws IOException {
        // The output must hold the enable message, a usage line printed after xmotdvs, and the
        // disable message that stop produces.
        assertHas(run(proxy, "xmotdvs"), "xMotd-VS v1.0.6 activado!", "CONSOLE: /xmotd maintenance <on|off>", "xMotd-VS desactivado.");
        assertTrue(Files.exists(dir.resolve("plugins/" + folder + "/config.yml")));
        assertTrue(Files.isDirectory(dir.resolve("plugins/bStats")));
    }

    @OnBothProxies
    void pingGivesTheConfiguredMotdIconCountsAndHoverLines(String proxy, String folder) throws IOException {
        writeIcon(folder);
        // One logged-in player makes online 1; the 500 and both hover lines come from the default
        // config with %online% and %max% filled in, and favicon is true because of the icon
        // written above.
        assertHas(run(proxy, "login Ana", "ping"), "motd: Servidor de Minecraft\n¡Bienvenido!\n",
                "players: 1/500\nhover: [Jugadores: 1/500, ¡Únete ya!]\nfavicon: true");
    }

    @OnBothProxies
    void pingInMaintenanceGivesTheMaintenanceAnswer(String proxy, String folder) throws IOException {
        // In maintenance the ping shows the maintenance MOTD, protocol 2, 0/0 players and no hover
        // lines, even though Ana is logged in.
        assertHas(run(proxy, "login Ana", "xmotd maintenance on", "ping"),
                "motd: Servidor en mantenimiento\nVuelve más tarde.\nversion: Mantenimiento (2)\nplayers: 0/0\nhover: []");
    }

    @OnBothProxies
    void maintenanceCommandAnswersAndItsStateSurvivesReloadAndRestart(String proxy, String folder) throws IOException {
        // A bare maintenance gives usage, off while already off says so, and on switches it on;
        // after reload, on finds it already active, so reload kept the state.
        assertHas(run(proxy, "xmotd maintenance", "xmotd maintenance off", "xmotd maintenance on", "xmotd reload", "xmotd maintenance on"),
                "CONSOLE: Uso: /xmotd maintenance <on|off>\nCONSOLE: El mantenimiento ya está inactivo.\nCONSOLE: Mantenimiento ACTIVADO ✔\n",
                "CONSOLE: El mantenimiento ya está activo.");
        // A second process on the same folder still finds maintenance on, so off reports a change;
        // the state survives a restart.
        assertHas(run(proxy, "xmotd maintenance off"), "CONSOLE: Mantenimiento DESACTIVADO ✔");
    }

    @OnBothProxies
    void reloadReadsConfigAndIconAgainForSendersAllowedTo(String proxy, String folder) throws IOException {
        start(proxy);
        send("ping");
        // The first ping, made before any icon exists, must show no favicon; waiting for it also
        // means the plug-in is running before the files below change.
        until("favicon: false");
        Path config = writeIcon(folder).resolveSibling("config.yml");
        // Changes the MOTD's second line in the config.yml the plug-in wrote, so the next ping
        // shows whether reload read the file again.
        Files.writeString(config, Files.readString(config).replace("¡Bienvenido!", "Recargado"));
        // Bob's only permission is xmotd.admin, and the test expects his reload to be refused,
        // while the console's reload before the ping goes through.
        send("xmotd reload", "ping", "login Bob xmotd.admin", "as Bob xmotd reload", "stop");
        assertHas(until(null), "CONSOLE: xMotd-VS recargado en ", "motd: Servidor de Minecraft\nRecargado\n", "favicon: true",
                "Bob: Sin permiso.");
    }

    @OnBothProxies
    void helpForNoOrAnUnknownSubCommandAndTabCompletion(String proxy, String folder) throws IOException {
        String out = run(proxy, "xmotd", "xmotd foo", "tab xmotd re", "tab xmotd maintenance ");
        // Splitting on the reload help line gives 3 parts only when that line appears twice with
        // text after the second: once for the bare xmotd and once for the unknown foo.
        assertEquals(3, out.split("CONSOLE: /xmotd reload\n").length, out);
        assertHas(out, "tab: [reload]\ntab: [on, off]");
    }

    @OnBothProxies
    void anAdminJoiningIsToldOfANewerReleaseAndOthersAreNot(String proxy, String folder) throws IOException {
        // The feed offers 1.0.7, newer than the jar's 1.0.6, and the config points the checker at
        // it before the proxy starts.
        HttpServer feed = UpdateCheckerTest.feed("1.0.7");
        UpdateCheckerTest.writeConfig(dir.resolve("plugins/" + folder), feed.getAddress().getPort());
        start(proxy);
        // Waits for the checker's console log, so the result is known before anyone joins.
        until("disponible: 1.0.7");
        send("login Ana xmotd.admin", "login Bob", "stop");
        String out = until(null);
        feed.stop(0);
        assertHas(out, "Ana: Nueva versión de xMotd-VS disponible: 1.0.7");
        // No line addressed to Bob appears, so a player without xmotd.admin gets no notice.
        assertFalse(out.contains("Bob:"), out);
    }
}
