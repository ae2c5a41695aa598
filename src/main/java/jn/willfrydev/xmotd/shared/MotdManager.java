package jn.willfrydev.xmotd.shared;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import net.kyori.adventure.text.Component;

import org.yaml.snakeyaml.Yaml;

/**
 * Holds config.yml and the icon from the plug-in's data folder, for both proxies.
 */
public class MotdManager {

    private final Path dataFolder;
    private final Path configFile;
    private Map<String, Object> config;
    private BufferedImage icon;

    /** Writes the default config.yml from the jar when the data folder has none, then loads it. */
    public MotdManager(Logger logger, Path dataFolder, ClassLoader classLoader) {
        this.dataFolder = dataFolder;
        this.configFile = dataFolder.resolve("config.yml");
        try {
            // An existing folder is left as it is, so a restart keeps the user's config.yml.
            Files.createDirectories(dataFolder);
            if (Files.notExists(configFile)) {
                try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
                    Files.copy(in, configFile);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Runs after the copy, so a first start already reads the defaults.
        reload();
    }

    public void reload() {
        try (Reader reader = Files.newBufferedReader(configFile)) {
            // An empty file loads as null, which get() then treats as every key unset.
            config = new Yaml().load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A missing or unreadable icon leaves the ping's own favicon.
        try {
            // The path is relative to the data folder; a file ImageIO has no reader for also gives
            // null, so no icon.
            icon = ImageIO.read(dataFolder.resolve((String) get("icon")).toFile());
        } catch (IOException e) {
            icon = null;
        }
    }

    /** The value at a dotted path such as "maintenance.enabled", or null when it is not set. */
    Object get(String path) {
        // Walks one map level per key: "maintenance.enabled" reads
        // config["maintenance"]["enabled"].
        Object value = config;
        for (String key : path.split("\\.")) {
            // Any non-map on the way, such as a string where a section should be, ends in null
            // rather than an exception.
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private List<String> lines(String path) {
        Object value = get(path);
        // A set value that is not a list throws ClassCastException here; an element that is not a
        // string fails only where that line is used.
        return value == null ? List.of() : (List<String>) value;
    }

    public Component getMotdComponent() {
        // The lines are joined before parsing, so a tag left open on one line also styles the
        // next.
        return ColorUtil.toComponent(String.join("\n", lines(isMaintenanceEnabled() ? "maintenance.motd" : "motd")));
    }

    public Optional<BufferedImage> getIcon() {
        return Optional.ofNullable(icon);
    }

    public boolean isMaintenanceEnabled() {
        // Only a YAML boolean true counts; a missing key or the string "true" means off.
        return Boolean.TRUE.equals(get("maintenance.enabled"));
    }

    /** Keeps the state in config.yml too, so a reload or a restart does not lose it. */
    @SuppressWarnings("unchecked")
    public void setMaintenance(boolean enabled) {
        ((Map<String, Object>) config.get("maintenance")).put("enabled", enabled);
        try {
            // Rewrites the whole file from the map, so comments and layout in config.yml are not
            // kept.
            Files.writeString(configFile, new Yaml().dumpAsMap(config));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getMaintenanceVersionLegacy() {
        return ColorUtil.componentToLegacy(ColorUtil.toComponent((String) get("maintenance.version-text")));
    }

    /** The hover lines with %online% and %max% filled in; empty when none are configured. */
    public List<Component> getSampleComponents(int online, int max) {
        // Counts go in before parsing, as plain text: "Jugadores: %online%/%max%" with 1 and 500
        // gives "Jugadores: 1/500".
        return lines("sample").stream()
                .map(line -> ColorUtil.toComponent(line.replace("%online%", String.valueOf(online)).replace("%max%", String.valueOf(max))))
                .toList();
    }

    public List<String> getUpdateMessages() {
        return lines("update-checker.messages");
    }
}
