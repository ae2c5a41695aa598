/*
 * Sends the configured update notice to players with xmotd.admin when they log in, but only if the
 * update checker reports a newer version. Each message line has %version% replaced with that
 * version and is then parsed as formatted text.
 */
package jn.willfrydev.xmotd.velocity;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PostLoginEvent;

import java.util.List;

import jn.willfrydev.xmotd.shared.ColorUtil;

import net.kyori.adventure.text.Component;

public class VelocityUpdateListener {

    private final xMotdVelocity plugin;

    public VelocityUpdateListener(xMotdVelocity plugin) {
        this.plugin = plugin;
    }

    @Subscribe
    public void onLogin(PostLoginEvent event) {
        if (!event.getPlayer().hasPermission("xmotd.admin")) return;
        if (!plugin.getUpdateChecker().isUpdateAvailable()) return;

        List<String> messages = plugin.getMotdManager().getUpdateMessages();
        String latest = plugin.getUpdateChecker().getLatestVersion();

        for (String line : messages) {
            Component msg = ColorUtil.toComponent(line.replace("%version%", latest));
            event.getPlayer().sendMessage(msg);
        }
    }
}
