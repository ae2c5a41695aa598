/*
 * Checks that setMaintenance writes the flag into config.yml and leaves every other key as it was,
 * and that a new MotdManager on the same folder reads the flag back as on.
 */
package jn.willfrydev.xmotd.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class MotdManagerTest {

    @TempDir
    Path dir;

    private MotdManager manager() {
        return new MotdManager(Logger.getLogger("test"), dir, getClass().getClassLoader());
    }

    @Test
    void maintenanceIsKeptInConfigYmlBesideTheOtherKeys() throws IOException {
        MotdManager manager = manager();
        // The expected map is the default config as the constructor wrote it, with only
        // maintenance.enabled changed to true.
        Map<String, Map<String, Object>> expected = new Yaml().load(Files.readString(dir.resolve("config.yml")));
        expected.get("maintenance").put("enabled", true);
        manager.setMaintenance(true);
        assertEquals(expected, new Yaml().load(Files.readString(dir.resolve("config.yml"))));
        // A fresh manager reads the file again, which proves the flag was written to disk.
        assertTrue(manager().isMaintenanceEnabled());
    }
}
