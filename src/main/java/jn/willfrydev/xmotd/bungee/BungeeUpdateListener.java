/*
 * When a player with the "xmotd.admin" permission logs in and the update checker reports a newer
 * release, sends them the configured update lines with the latest version filled in.
 */
package jn.willfrydev.xmotd.bungee;

import java.util.List;

import jn.willfrydev.xmotd.shared.ColorUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class BungeeUpdateListener implements Listener {

    private final xMotdBungee plugin;

    public BungeeUpdateListener(xMotdBungee plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLogin(PostLoginEvent event) {
        if (!event.getPlayer().hasPermission("xmotd.admin")) return;
        // Both checks read current state on every login, so nothing is sent before the first check
        // finds an update.
        if (!plugin.getUpdateChecker().isUpdateAvailable()) return;

        List<String> messages = plugin.getMotdManager().getUpdateMessages();
        String latest = plugin.getUpdateChecker().getLatestVersion();

        for (String line : messages) {
            // Each occurrence of "%version%" in the line is replaced, and the line is then parsed
            // and serialized to proxy components.
            String formatted = line.replace("%version%", latest);
            Component component = ColorUtil.toComponent(formatted);
            event.getPlayer().sendMessage(BungeeComponentSerializer.get().serialize(component));
        }
    }
}
