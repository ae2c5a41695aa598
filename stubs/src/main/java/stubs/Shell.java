// Stand-in: the console of both stand-in proxies.
package stubs;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;

interface Shell {

    PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    /** The proxy's max players setting. */
    int MAX_PLAYERS = 500;

    void ping() throws Exception;

    void login(String name, List<String> permissions) throws Exception;

    /** Runs a command line as that player, or as the console when the name is null. */
    void run(String name, String line) throws Exception;

    List<String> tab(String line) throws Exception;

    void stop() throws Exception;

    /** Takes lines until "stop" or the end of input, then stops the proxy. */
    default void loop() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            String[] words = line.split(" ");
            switch (words[0]) {
                case "ping" -> ping();
                case "login" -> login(words[1], List.of(words).subList(2, words.length));
                case "as" -> run(words[1], line.split(" ", 3)[2]);
                case "tab" -> OUT.println("tab: " + tab(line.substring(4)));
                default -> run(null, line);
            }
        }
        stop();
    }

    default void show(String motd, String version, int protocol, int online, int max, List<String> hover, boolean favicon) {
        OUT.println("motd: " + motd + "\nversion: " + version + " (" + protocol + ")\nplayers: " + online + "/" + max
                + "\nhover: " + hover + "\nfavicon: " + favicon);
    }

    /** Copies the jar into the run folder's plugins/ and gives the copy. */
    static Path install(Path dir, Path jar) throws IOException {
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        return Files.copy(jar, plugins.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs the task on a daemon thread of its own after the delay. */
    static void daemon(Runnable task, long delayMillis) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(delayMillis);
                task.run();
            } catch (InterruptedException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
